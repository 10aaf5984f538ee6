package metropolis.packname.proxy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.data.Categories;
import metropolis.packname.data.CategoryList;
import metropolis.packname.data.CinemaList;
import metropolis.packname.data.Device;
import metropolis.packname.data.Event;
import metropolis.packname.data.EventsList;
import metropolis.packname.data.GroupList;
import metropolis.packname.data.MarkAsRead;
import metropolis.packname.data.MarkerList;
import metropolis.packname.data.Movies;
import metropolis.packname.data.Promos;
import metropolis.packname.data.Tenants;
import metropolis.packname.views.fragments.FragmentBackStack;
import metropolis.packname.views.svgsupport.FloorSettings;

/**
 * Перечень запросов с данными от сервера или базы данных
 * 
 */
public class DataModelProxy {
	
	private static final int ID_ROOT_CATEGORIES = 0;
	
	private static final String TAG = "DataModelProxy";
	
	private static DataModelProxy instance;
	
	private Promos currentDiscount;
	
	private Movies currentMovie;

	private int currentTenantId;
	
	private int currentSuperCategoryId;
	
	private int currentSubCategoryId;
	
	/**
	 * Cache-valid flags for the notification lists. They are cleared after a successful catalog
	 * sync.
	 */
	private boolean flagLookForDiscount = false;
	
	private boolean flagLookForEvent = false;
	
	private String shareMessage;
	
	private Event currentEvent;

	private ArrayList<Event> tmpEvents;

	/**
	 * Cached results returned while the matching look-for flag is true.
	 */
	private List<Promos> currentPromosNotification;

	private List<Event> currentEventsNotification;
	
	protected ResponseListener<Tenants> mapNearestFieldDialogListener;

	private ResponseListener<Tenants> mapStartFieldDialogListener;

	private ResponseListener<Tenants> mapStopFieldDialogListener;
	private Tenants currentTenantStart;

	private Tenants currentTenantStop;

	private boolean returnTenantToMapAsStartNode;

	private boolean returnTenantToMapAsEndNode;

	

	protected FloorSettings floorSettings;

	private ResponseListener<Tenants> balloonStartListener;

	private ResponseListener<Tenants> balloonStopListener;

	private String currentTenantLocation;
	
	/**
	 * Shared with sortPromo's date formatter and set as the process default in instance().
	 */
	static Locale locale = new Locale("ru");
	
	private DataModelProxy() {
		setFloorSettings(new FloorSettings());
	}
	
	/**
	 * Lazily created singleton. The default locale becomes Russian only when the first instance is
	 * created.
	 */
	public static DataModelProxy instance() {
		if (null==instance) {
			instance = new DataModelProxy();
			Locale.setDefault(locale);
		}
		return instance;
	}
	
	/**
	 * Установка признака прочитано записей
	 * @param context текущий контекст.
	 * @param eventsId массив идентификаторов записей которые помечены прочитаными
	 * @param count количество записей для пометки
	 */
	public void setMarkAsRead(Context context,int [] eventsId,int count){
		// count must not exceed eventsId.length. Only the first count ids are marked read locally.
		for (int i=0;i<count;i++){
			Event param = new Event();
			param.setId(eventsId[i]);
			DatabaseCommunication.getInstance(context).updateEvenRead(param);
		}
		PreferencesCommunication pref = new PreferencesCommunication(context);
		// The server call is sent after the local update and receives the whole eventsId array,
		// not just the first count entries. On failure, the connection flag is cleared and dialog
		// DIALOG_OK is shown.
		ServerProxy.instance().setMarkAsRead(eventsId,  pref.getDeviceId(), new ResponseListener<MarkAsRead>() {
			@Override
			public void responseOk(MarkAsRead response) {
				boolean flag=response.getStatus().equals("ok");
			}
			@Override
			public void responseFail(String error) {
				ServerProxy.instance().setFlagConection(false);
				MenuActivity.instance().showDialog(context,MenuActivity.DIALOG_OK,context.getResources().getString(R.string.error_conection),
										context.getResources().getString(R.string.error_title));
			}
		});
		
	}
	
	/**
	 * Загрузка нвого списка событий.
	 * @param context текущий контекст.
	 * @param listener слушатель результата загрузки
	 */
	public void downloadEventList(final Context context,final ResponseListener<String> listener){
		final PreferencesCommunication pref = new PreferencesCommunication(context);
		// An empty stored device id means the device is not registered yet. A uid is fetched and
		// stored first, then used for the event request.
		if (pref.getDeviceId().equals("")){
		ServerProxy.instance().getDeviceId(new ResponseListener<Device>() {
			@Override
			public void responseOk(Device response) {
				pref.setDeviceId(response.getUid());
				// загрузка с сервера нового списка
				ServerProxy.instance().getEventList(response.getUid(), new ResponseListener<EventsList>() {
					@Override
					public void responseOk(EventsList response) {
							// из списка формируем список для записи в базу
							DatabaseCommunication.getInstance(context).insertEvent(response.getEvents());
							// The success value is null on this path and "" on the other, so
							// listeners must not depend on it.
							listener.responseOk(null);
					}
					@Override
					public void responseFail(String error) {
						listener.responseFail(error);
					}
				});
			}
			@Override
			public void responseFail(String error) {
				listener.responseFail(error);
			}
		});
		}
		else{
			// загрузка с сервера нового списка
			ServerProxy.instance().getEventList(pref.getDeviceId(), new ResponseListener<EventsList>() {
				@Override
				public void responseOk(EventsList response) {
					// из списка формируем список для записи в базу
					DatabaseCommunication.getInstance(context).insertEvent(response.getEvents());
					listener.responseOk("");
				}
				@Override
				public void responseFail(String error) {
					listener.responseFail(error);
				}
			});	
		}
	}
	
	/**
	 * Поиск категории по идентификатору категории
	 */
	public Categories getCategoryById(Context context,int id){
		Categories param = new Categories();
		param.setId(id);
		// Expects a category with this id to exist. An empty result throws
		// IndexOutOfBoundsException.
		return DatabaseCommunication.getInstance(context).getCategoryList(param).get(0);
	}
	
	/**
	 * Получение меток карты
	 * @param context текущий контекст.
	 */
	public MarkerList getLabels(Context context){
		// Returns null if the asset cannot be read.
		MarkerList markers = null;
		
		try {
			InputStreamReader isr = new InputStreamReader( context.getAssets().open("markers.json"));
			BufferedReader in  = new BufferedReader(isr);
			String str;
			String tmp="";
			// Lines are joined without separators, so the JSON must not rely on line breaks inside
			// string values.
			while ((str=in.readLine())!=null ){
				tmp+=str;
			}
			in.close();
			Gson gson = new Gson();
			markers = gson.fromJson(tmp, MarkerList.class);
		} catch (IOException e) {
			
		};	
		
		return markers;
	}
	
	/**
	 * Получение списка скидок для которых включена нотификация 
	 * @param context Контекст
	 */
	public List<Promos> getDiscountsbySelected(Context context,boolean flag){
		List<Promos> promos;
		// The first call after the flag is reset builds the list and caches it. Later calls return
		// the cached list regardless of flag until a catalog sync clears the flag.
		if (!getFlagLookForDiscount()) {
			PreferencesCommunication pref = new PreferencesCommunication(context);
			Promos param = new Promos();
			param.setSelected("false");
			// flag selects promos whose selected field is "true" rather than "false".
			if (flag) {
				param.setSelected("true");
			}
			promos = DatabaseCommunication.getInstance(context).getPromoList(param);
			// получаем список тенантов к которым относятся скидки
			List<Tenants> tenants = new ArrayList<Tenants>();
			for (int i = 0; i < promos.size(); i++) {
				Tenants tmp = new Tenants();
				tmp.setId(promos.get(i).getTenant_id());
				tenants
						.addAll(DatabaseCommunication.getInstance(context).getTenantList(tmp));
			}
			// получаем список категорий для тенантов id
			List<Categories> subCategories = new ArrayList<Categories>();
			List<Categories> tmpCategories;
			int keptCount = 0;
			// A promo stays when its tenant's category has discount notifications on, or when
			// favourite-discount notifications are on and the tenant is a favourite. Otherwise it
			// is removed and logged.
			for (int i = 0; i < tenants.size(); i++) {
				Categories category = new Categories();
				category.setId(tenants.get(i).getCategory_id());
				category.setNotificationDiscount(true);
				tmpCategories = DatabaseCommunication.getInstance(context)
						.getCategoryList(category);
				if (tmpCategories.size() > 0) {
					keptCount++;
					subCategories.addAll(tmpCategories);
				} else {
					if (pref.isNatificationFavoriteDiscount()
							&& tenants.get(i).isFavorite()) {
						keptCount++;
						subCategories.addAll(tmpCategories);
					} else {
						Log.d(TAG, "remove discount tenant_id="
								+ tenants.get(i).getId() + ", category_id="
								+ tenants.get(i).getCategory_id());
						promos.remove(keptCount);
					}
				}
			}
			// From here on, the cached list is what getDiscountsbySelected returns.
			setFlagLookForDiscount(true);
			currentPromosNotification=promos;
		}
		else{
			promos=currentPromosNotification;
		}
		return promos;
	}

	public List<Event> getEventbySelected(Context context,boolean flag){
		List<Event> events;
		// Cached the same way as discounts. The read flag is used only on the call that builds the
		// cache.
		if (!isFlagLookForEvent()){
			PreferencesCommunication pref = new PreferencesCommunication(context);
			Event param = new Event();
			param.setRead(flag);
			events= new ArrayList<Event>();
			// tmpEvents keeps the unfiltered database result. events is the copy that gets
			// filtered.
			tmpEvents = DatabaseCommunication.getInstance(context).getEventList(param);
			events.addAll(tmpEvents);
			// получаем список тенантов к которым относятся события
			List<Tenants> tenants = new ArrayList<Tenants>();
			int keptCount=0;
			for (int i=0;i<tmpEvents.size();i++){
				Tenants tmp = new Tenants();
				tmp.setId(tmpEvents.get(i).getTenant_id());
				// An event with tenant_id 0 has no tenant. It stays only while news notifications
				// are enabled.
				if (tmpEvents.get(i).getTenant_id()!=0){
					tenants.addAll(DatabaseCommunication.getInstance(context).getTenantList(tmp));
					keptCount++;
				} else{
					if (!pref.isNatificationNews()){
						events.remove(keptCount);
					}	
					tenants.add(null);
				}
			}
			// получаем список категорий для тенантов id
			List<Categories> subCategories = new ArrayList<Categories>();
			List<Categories> tmpCategories;
			keptCount=0;
			for (int i=0;i<tenants.size();i++ ){
				Categories category = new Categories();
				// Null entries stand for tenant-less events and skip the category check. While news
				// notifications are on, such an event was kept, so it counts.
				if (tenants.get(i)!=null){
					category.setId(tenants.get(i).getCategory_id());
					category.setNotificationEvent(true);
					tmpCategories = DatabaseCommunication.getInstance(context).getCategoryList(category);
					if (tmpCategories.size()>0){
						keptCount++;
						subCategories.addAll(tmpCategories);
					}
					else{
						// With no category subscribed to event notifications, the event stays only
						// if favourite-event notifications are on and the tenant is a favourite.
						if (pref.isNatificationFavoriteEvent() && tenants.get(i).isFavorite()){
							keptCount++;
							subCategories.addAll(tmpCategories);		
						}else{
							// удаляем событие поскольку для этого тенанта никто не подписался на нотификации
							Log.d(TAG,"remove discount tenant_id="+tenants.get(i).getId()+", category_id="+tenants.get(i).getCategory_id());
							events.remove(keptCount);
						}	
					}
				} else if (pref.isNatificationNews()) keptCount++;
			}
			setFlagLookForEvent(true);
			currentEventsNotification = events;
		}
		else{
			events=currentEventsNotification;	
		}
		
		return events;
	}
	/**
	 * Получение добавок 
	 * @param context текущий контекст.
	 */
	public GroupList getAdditives(Context context){
		// Same as getLabels: null on read failure, lines joined without separators.
		GroupList groups = null;
		
		try {
			InputStreamReader isr = new InputStreamReader( context.getAssets().open("additives.json"));
			BufferedReader in  = new BufferedReader(isr);
			String str;
			String tmp="";
			while ((str=in.readLine())!=null ){
				tmp+=str;
			}
			in.close();
			Gson gson = new Gson();
			groups = gson.fromJson(tmp, GroupList.class);
		} catch (IOException e) {
			
		}
		return groups;
	}
	
	/**
	 * Получение списка фильмов
	 * @param context текущий контекст.
	 * @return массив фильмов
	 */
	public List<Movies> getCinemaList(final Context context,final ResponseListener<List<Movies>> listener){
		// Returns whatever the database holds right now. If that is empty, a full server sync
		// starts, and the listener's responseOk(null) tells the caller to query again.
		List<Movies> movies = DatabaseCommunication.getInstance(context).getMovieList(null);
		if (movies.size() == 0) {
			getDataWithServer(context, new ResponseListener<String>() {
				@Override
				public void responseOk(String response) {
					listener.responseOk(null);
					
				}
				@Override
				public void responseFail(String error) {
					showDialogError(context);
				}
			});
		}
		return movies;
	}
	
	/**
	 * Получение списка категорий для мобильного устройства 
	 * @param context текущий контекст.
	 * @param parentId идентификатор родительской категории
	 */
	public List<Categories> getCategoryByParentId(final Context context,int parentId,final ResponseListener<List<Categories>> listener){
		// Same pattern as getCinemaList. An empty result for this parent triggers a full sync.
		Categories param = new Categories();
		param.setParent(parentId);
		ArrayList<Categories> category = DatabaseCommunication.getInstance(context).getCategoryList(param);
		if (category.size() == 0) {
			getDataWithServer(context, new ResponseListener<String>() {
				@Override
				public void responseOk(String response) {
					listener.responseOk(null);
					
				}
				@Override
				public void responseFail(String error) {
					showDialogError(context);
				}
			});
		}
		return category;
	}
	
	/**
	 * Получение списка событий ТРЦ
	 * @param context текущий контекст.
	 * @return массив событий ТРЦ
	 */
	public List<Event> getEventList(final Context context,final ResponseListener<List<Event>> listener){
		List<Event> events = DatabaseCommunication.getInstance(context).getEventList(null);
		if (events.size() == 0) {
			getDataWithServer(context, new ResponseListener<String>() {
				@Override
				public void responseOk(String response) {
					listener.responseOk(null);
					
				}
				@Override
				public void responseFail(String error) {
					showDialogError(context);
				}
			});
		}
		return events;
	}
	
	/**
	 * Получение списка промоакций ТРЦ
	 * @param context текущий контекст.
	 * @return массив промоакций ТРЦ
	 */
	public List<Promos> getAllPromos(final Context context,final ResponseListener<List<Promos>> listener){
		List<Promos> promos = DatabaseCommunication.getInstance(context).getPromoList(null);
		if (promos.size() == 0) {
			getDataWithServer(context, new ResponseListener<String>() {
				@Override
				public void responseOk(String response) {
					listener.responseOk(null);
					
				}
				@Override
				public void responseFail(String error) {
					showDialogError(context);
				}
			});
		}
		return promos;
	}
	
	private void showDialogError(final Context context){
		// The error dialog appears only when the last versions or catalog request left the
		// connection flag false. context must be an Activity.
		if (!ServerProxy.instance().isFlagConection()){
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MenuActivity.instance().showDialog(context,MenuActivity.DIALOG_OK,context.getResources().getString(R.string.error_conection),
							context.getResources().getString(R.string.error_title));
				}
			});
		}	
	}
	
	/**
	 * Получение списка тенантов
	 * @param context текущий контекст.
	 * @return массив тенантов
	 */
	public List<Tenants> getAllTenants(final Context context,final ResponseListener<List<Tenants>> listener){
		List<Tenants> tenants = DatabaseCommunication.getInstance(context).getTenantList(null);
		if (tenants.size() == 0) {
			getDataWithServer(context, new ResponseListener<String>() {
				@Override
				public void responseOk(String response) {
					listener.responseOk(null);
					
				}
				@Override
				public void responseFail(String error) {
					showDialogError(context);
				}
			});
		}
		return tenants;
	}
	
	/**
	 * Runs a full sync in this order: fetch the server versions, compare cinema timestamps, always
	 * reload events, then compare catalog timestamps. The listener hears back only when the
	 * catalog version differs, or when the versions request fails.
	 */
	public void getDataWithServer(final Context context,final ResponseListener<String> listener){
		// получаем список версий
		ServerProxy.instance().getVersions(new ResponseListener<HashMap<String, String>>() {
			@Override
			public void responseFail(String error) {
				ServerProxy.instance().setFlagConection(false);
				listener.responseFail(error);
			}
			@Override
			public void responseOk(final HashMap<String, String> response) {
				ServerProxy.instance().setFlagConection(true);
				// The sync work runs on a new thread. UI calls are posted back with runOnUiThread,
				// so context must be an Activity.
				Thread background = new Thread(new Runnable() {	
				@Override
				public void run() {
				// получаем время последней синхронизации каталога
				final PreferencesCommunication pref = new PreferencesCommunication(context);
				// The stored catalog timestamp is read once here, before it is overwritten below.
				// That lets the request ask for changes since the previous sync.
				final String tsCatalog = pref.getTSCatalog();
				
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// DIALOG_SPINNING_WHEEL opens before any download starts. The successful catalog
						// branch below hides it, and so does an unchanged catalog version.
						MenuActivity.instance().showDialog(context,MenuActivity.DIALOG_SPINNING_WHEEL);	
					}
				});
				
				String tsCinema = pref.getTSCinema();
				// проверяем актуальность версии
				if (!tsCinema.equals(response.get("ts_cinema"))) {
					// запрашиваем изменерия с момента времени синхронизации из
					// хэша
					// если время последней синхронизации равно нулю получаем
					// все
					// записи
					if (pref.getTSCatalog().equals("")) {
						// A full cinema download (null timestamp) is requested whenever no catalog
						// timestamp is stored yet, even if a cinema timestamp exists.
						tsCinema = null;
					}
					DataModelProxy.instance().downloadCinema(context, tsCinema);
					pref.setTSCinema(response.get("ts_cinema"));
				}
				
				//загрузка записей события ТРЦ
				DataModelProxy.instance().downloadEventList(context,new ResponseListener<String>() {
					@Override
					public void responseOk(String response) {
					}
					@Override
					public void responseFail(String error) {
					}
				});
				
				// если версии не совпадают запрашиваем изменения
				if (!tsCatalog.equals(response.get("ts_catalog"))) {
					
					// если время последней синхронизации равно нулю получаем
					// все
					// записи
					String time_stamp = tsCatalog;
					// An empty stored timestamp means nothing was synced yet, so null asks the
					// server for the whole catalog instead of a delta.
					if (pref.getTSCatalog().equals("")) {
						time_stamp = null;
					}
					// The new catalog version is saved when the request starts; downloadCatalog
					// puts the previous one back if the download fails.
					pref.setTSCatalog(response.get("ts_catalog"));
					
					
					// запрашиваем изменерия с момента времени синхронизации // из хэша
					DataModelProxy.instance().downloadCatalog(context,time_stamp,new ResponseListener<String>() {
						// загрузка завершилась успешно необходимо закрыть // диалог и уведомить интрефейс об окончании загрузки
						@Override
						public void responseOk(String response) {
							// Only an "ok" result hides the progress dialog, clears both
							// notification caches so they rebuild from the new catalog, and
							// reports "ok" to the caller.
							if (response.equals("ok")){
								
								((Activity)context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MenuActivity.instance().hideDialog();
									}
								});
								//сбрасываем признак выборки
								setFlagLookForEvent(false);
								setFlagLookForDiscount(false);
								ServerProxy.instance().setFlagConection(true);
								listener.responseOk("ok");
							}	
						}
						@Override
						public void responseFail(String error) {
							ServerProxy.instance().setFlagConection(false);
							listener.responseFail(error);
						}
					});
				} else {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MenuActivity.instance().hideDialog();
						}
					});
				}
			}
			});background.start();		
			}
		});
	}
	
	
	
	/**
	 * Получение списка категорий которые соответствуют списку тенантов
	 * @param context текущий контекст.
	 * @param tenants список тенантов
	 * @return массив категорий
	 */
	public List<Categories> getListCategoryByTenants(Context context,List<Tenants> tenants){
		// Each matching category appears once, in database order, even when several tenants share
		// it.
		List<Categories> categories = DatabaseCommunication.getInstance(context).getCategoryList(null);	
		List<Categories> result = new ArrayList<Categories>();
		for (Categories category: categories){
			for (int i=0;i<tenants.size();i++){
				Tenants tenant = tenants.get(i);
				if (category.getId().equals(tenant.getCategory_id())){
					// проверяем существует ли эта категория в массиве						
					boolean flag=true;
					// Linear scan of the result so far, checking by category id to avoid
					// duplicates.
					for (Categories tmp: result){
						if (tmp.getId().equals(tenant.getCategory_id())){
							flag = false;
							break;
						}
					}
					if (flag){
						result.add(category);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Сортировка по дате начала акции 
	 * @param promos - список скидок для обработки
	 * @return отсортированный массив
	 */
	private List<Promos> sortPromo(List<Promos> promos){
		// The list is copied, so the caller's order stays as it was. The Promos objects are
		// shared, though, and get their begin date set in place.
		List<Promos> newPromos = new ArrayList<Promos>();
		newPromos.addAll(promos);
		
		// Parses strings like "yyyy-MM-dd HH:mm:ss" followed by a numeric zone offset such as
		// +0400, using the Russian locale.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ",locale);
		for (int i=0;i<newPromos.size();i++){
			try {
				newPromos.get(i).setBeginDate(formatter.parse(newPromos.get(i).getBegin()));
			} catch (Exception e) {
			}
		}
		
		
		// Orders by the parsed begin date, earliest first; promos whose begin did not parse go last.
		Collections.sort(newPromos,new Comparator<Promos>(){
			public int compare(Promos lhs, Promos rhs) {
				if (lhs.getBeginDate() == null || rhs.getBeginDate() == null)
					return (lhs.getBeginDate() == null ? 1 : 0) - (rhs.getBeginDate() == null ? 1 : 0);
				return lhs.getBeginDate().compareTo(rhs.getBeginDate());
			}	
		});
		
		return newPromos;
	}
	
	/**
	 * Загрузка нового каталога продуктов в базу данных при помощи запроса с сервера
	 * @param context текущий контекст.
	 * @param ts время последнего обновления
	 */
	public boolean downloadCatalog(final Context context,final String ts,final ResponseListener<String> listener){
		// Returns true at once. The real outcome arrives later, through listener only.
		ServerProxy.instance().getCatalog(ts,
				new ResponseListener<CategoryList>() {
					@Override
					public void responseOk(CategoryList response) {
						// A null timestamp means the response is a full snapshot, so every row is
						// inserted and _op is not looked at.
						if (ts!=null){
							// из списка формируем список для записи в базу
							List<Categories> insertCategory = new ArrayList<Categories>();
							// In a delta, each row carries _op: "I" insert, "U" update, "D"
							// delete. Rows with any other value are skipped.
							for (Categories category : response.getCategories()) {
								if (category.get_op().equals("I")) {
									insertCategory.add(category);
								} else if (category.get_op().equals("U")) {
									DatabaseCommunication.getInstance(context)
											.updateCategory(category);
								} else if (category.get_op().equals("D")) {
									DatabaseCommunication.getInstance(context)
											.deleteCategory(category);
								}
							}
							// Updates and deletes are applied row by row while iterating. Inserts
							// are collected and written in one batch afterwards. Categories,
							// promos and tenants are processed in that order.
							if (insertCategory.size()>0) DatabaseCommunication.getInstance(context).insertCategories(insertCategory);
							
							List<Promos> insertPromos = new ArrayList<Promos>();
							for (Promos promo : response.getPromos()) {
								if (promo.get_op().equals("I")) {
									insertPromos.add(promo);
								} else if (promo.get_op().equals("U")) {
									DatabaseCommunication.getInstance(context)
											.updatePromo(promo);
								} else if (promo.get_op().equals("D")) {
									DatabaseCommunication.getInstance(context)
											.deletePromo(promo);
								}
							}
							// Promos are written in ascending begin-date order, as produced by
							// sortPromo.
							if (insertPromos.size() > 0)
								DatabaseCommunication.getInstance(context)
										.insertPromos(sortPromo(insertPromos));
							
							List<Tenants> insertTenants = new ArrayList<Tenants>();
							for (Tenants tenant : response.getTenants()) {
								if (tenant.get_op().equals("I")) {
									insertTenants.add(tenant);
								} else if (tenant.get_op().equals("U")) {
									DatabaseCommunication.getInstance(context)
											.updateTenant(tenant);
								} else if (tenant.get_op().equals("D")) {
									DatabaseCommunication.getInstance(context)
											.deleteTenant(tenant);
								}
							}
							if (insertTenants.size() > 0)
								DatabaseCommunication.getInstance(context)
										.insertTenants(insertTenants);
						}else{
							DatabaseCommunication.getInstance(context).insertCategories(response.getCategories());
							DatabaseCommunication.getInstance(context)
							.insertPromos(sortPromo(response.getPromos()));
							DatabaseCommunication.getInstance(context).insertTenants(response.getTenants());
						}
						listener.responseOk("ok");
					}
					@Override
					public void responseFail(String error) {
						// The caller stored the new version before asking; the next sync asks again
						// for the changes since ts.
						new PreferencesCommunication(context).setTSCatalog(ts);
						listener.responseFail(error);
					}
				});
		return true;
	}
	
	/**
	 * Загрузка нового списка фильмов в базу данных при помощи 
	 * запроса с сервера
	 * @param context текущий контекст.
	 * @param ts время последнего обновления
	 */
	public boolean downloadCinema(final Context context,final String ts){
		// Returns true before the server answers. A failure puts the previous cinema timestamp
		// back, so that the next sync asks again.
		ServerProxy.instance().getCinemaList(ts,new ResponseListener<CinemaList>() {
			@Override
			public void responseOk(CinemaList response) {
				// Null ts means a full movie list is inserted as-is. Otherwise rows are applied by
				// their _op code, with inserts batched last.
				if (ts!=null){
					// из списка формируем список для записи в базу
					List<Movies> insertMovies = new ArrayList<Movies>();
					for (Movies movie : response.getMovies()) {
						if (movie.get_op().equals("I")) {
							insertMovies.add(movie);
						} else if (movie.get_op().equals("U")) {
							DatabaseCommunication.getInstance(context)
									.updateMovies(movie);
						} else if (movie.get_op().equals("D")) {
							DatabaseCommunication.getInstance(context)
									.deleteMovies(movie);
						}
					}
					if (insertMovies.size() > 0)
						DatabaseCommunication.getInstance(context).insertMovies(
								insertMovies);
				}else{
					DatabaseCommunication.getInstance(context).insertMovies(response.getMovies());
				}
			}
			@Override
			public void responseFail(String error) {
				new PreferencesCommunication(context).setTSCinema(ts);
			}
		});
		return true;
	}

	/**
	 * Получение списка категорий первого уровня
	 * @param context текущий контекст
	 * @return массив категорий первого уровня
	 */
	public List<Categories> getAllRootCategories(Context context){
		Categories param = new Categories();
		// Root categories are stored with parent 0.
		param.setParent(ID_ROOT_CATEGORIES);
		return DatabaseCommunication.getInstance(context).getCategoryList(param);
	}
	
	/**
	 * Получение списка тенантов по идентификатору категории
	 * @param context текущий контекст
	 * @param id идентификатор категорий
	 * @return массив тенантов
	 */
	public List<Tenants> getTenantsByCategoryId(Context context, int id){
		
		Tenants param = new Tenants();
		param.setCategory_id(id);
		return DatabaseCommunication.getInstance(context).getTenantList(param);
	}
	
	/**
	 * Получение тенанта по идентификатору тенанта
	 * @param context текущий контекст 
	 * @param tenantId идентификатор тенанта
	 * @return результат найденный тенант
	 */
	public Tenants getTenantsById(Context context, int tenantId){	
		Tenants param = new Tenants();
		param.setId(tenantId);
		Tenants tenant=null;
		List<Tenants> tenants = DatabaseCommunication.getInstance(context).getTenantList(param);
		// Returns the first match, or null when no tenant has this id.
		if (tenants.size()>0){
			tenant = tenants.get(0);
		}
		return tenant;
	}
	
	/**
	 * Получение тенантов по идентификатору 
	 * @param context текущий контекст
	 * @param location идентификатор расположения тенанта
	 * @return результат найденный тенант
	 */
	public Tenants getTenantsByLocationId(Context context, String location){
		Tenants param = new Tenants();
		param.setLocation(location);
		Tenants tenant=null;
		List<Tenants> result = DatabaseCommunication.getInstance(context).getTenantList(param);
		// Returns the first tenant at this location, or null if none.
		if (result.size()>0){
			tenant = result.get(0);
		}
		return tenant;
	}
	/**
	 * Установка текущего тенанта
	 * @param currentTenantId
	 */
	public void setCurrentTenantId(int currentTenantId) {
		this.currentTenantId = currentTenantId;
	}
	
	/**
	 * Получение текущего тенанта
	 * @return идентификатор текущего тенанта
	 */
	public int getCurrentTenantId() {
		return currentTenantId;
	}

	/**
	 * Установка текущей категорий
	 * @param currentCategoryId идентификатор текущей категории
	 */
	public void setCurrentSuperCategoryId(int currentCategoryId) {
		this.currentSuperCategoryId = currentCategoryId;
	}

	/**
	 * Получение текущей суперкатегории
	 * @return идентификатор суперкатегории
	 */
	public int getCurrentSuperCategoryId() {
		return currentSuperCategoryId;
	}
		
	public void setCurrentSubCategoryId(int currentCategoryId) {
		this.currentSubCategoryId = currentCategoryId;
	}

	public int getCurrentSubCategoryId() {
		return currentSubCategoryId;
	}

	public void setCurrentDiscount(Promos discount) {
		this.currentDiscount = discount;
	}

	public Promos getCurrentDiscount() {
		return currentDiscount;
	}

	public void setCurrentMovie(Movies currentMovie) {
		this.currentMovie = currentMovie;
	}

	public Movies getCurrentMovie() {
		return currentMovie;
	}

	public void setCurrentEvent(Event currentEvent) {
		this.currentEvent = currentEvent;
	}

	public Event getCurrentEvent() {
		return currentEvent;
	}

	public void setFlagLookForDiscount(boolean flagLookForDiscount) {
		this.flagLookForDiscount = flagLookForDiscount;
	}

	public boolean getFlagLookForDiscount() {
		return flagLookForDiscount;
	}

	public void setFlagLookForEvent(boolean flagLookForEvent) {
		this.flagLookForEvent = flagLookForEvent;
	}

	public boolean isFlagLookForEvent() {
		return flagLookForEvent;
	}

	public void setShareMessage(String shareMessage) {
		this.shareMessage = shareMessage;
	}

	public String getShareMessage() {
		return shareMessage;
	}
	
	
	public void postMessageVkontakte(final Activity activity, final String message){
		MenuActivity.instance().getVkontakteProxy().login(new ResponseListener<String>() {
			@Override
			public void responseOk(String response) {
				MenuActivity.instance().getVkontakteProxy().postToWall(message);
				MenuActivity.instance().showLastScreen();
			}
			@Override
			public void responseFail(String error) {
				// если блок текущий блок не в состояни анимации показываем сообщения
				if (!FragmentBackStack.isAnimationInProgress()){
					MenuActivity.instance().showLastScreen();
					MenuActivity.instance().showMessageShare(error);
				}
			}
		});
	}
	
	public void postMessageFacebook(final Activity activity, final String message){
		FacebookProxy.instance(activity).login(new ResponseListener<String>() {
			@Override
			public void responseOk(String response) {
				FacebookProxy.instance(activity).postMessage(message, new ResponseListener<String>(){
					@Override
					public void responseOk(String response) {
						MenuActivity.instance().showMessageShare(response);
					}
					@Override
					public void responseFail(String error) {
						MenuActivity.instance().showMessageShare(error);
					}
				});
				// The previous screen is shown right after the post request is sent, not after its
				// result. The result message may arrive later.
				MenuActivity.instance().showLastScreen();
			}
			@Override
			public void responseFail(String error) {
				// A null error from login shows nothing.
				if (error!=null) MenuActivity.instance().showMessageShare(error);
			}
		});
	}
	
	public void postMessageTwitter(final Activity activity, final String message){
		TweeterProxy.instance(activity).login(new ResponseListener<String>() {
			@Override
			public void responseOk(String response) {
				TweeterProxy.instance(activity).postToWall(message,new ResponseListener<String>(){
					@Override
					public void responseOk(String response) {
						MenuActivity.instance().showMessageShare(response);
					}
					@Override
					public void responseFail(String error) {
						MenuActivity.instance().showMessageShare(error);
					}
				});

				// As with Facebook, the screen returns before the tweet result arrives.
				MenuActivity.instance().showLastScreen();
			}
			@Override
			public void responseFail(String error) {
				MenuActivity.instance().showMessageShare(error);
			}
		});
		
	}

	public void setMapStartFieldDialogListener(ResponseListener<Tenants> listener) {
		this.mapStartFieldDialogListener = listener;
	}
	public ResponseListener<Tenants> getMapStartFieldDialogListener() {
		return mapStartFieldDialogListener;
	}

	public void setMapStopFieldDialogListener(ResponseListener<Tenants> listener) {
		this.mapStopFieldDialogListener = listener;
	}
	public ResponseListener<Tenants> getMapStopFieldDialogListener() {
		return mapStopFieldDialogListener;
	}

	public void setMapNearestFieldDialogListener(ResponseListener<Tenants> listener) {
		this.mapNearestFieldDialogListener = listener;
	}
	public ResponseListener<Tenants> getMapNearestFieldDialogListener() {
		return mapNearestFieldDialogListener;
	}

	public void setCurrentTenantStart(Tenants currentTenantStart) {
		this.currentTenantStart = currentTenantStart;
	}

	public Tenants getCurrentTenantStart() {
		return currentTenantStart;
	}

	public void setCurrentTenantStop(Tenants currentTenantStop) {
		this.currentTenantStop = currentTenantStop;
	}

	public Tenants getCurrentTenantStop() {
		return currentTenantStop;
	}

	public void setReturnTenantToMapAsStartNode(
			boolean returnTenantToMapAsStartNode) {
		this.returnTenantToMapAsStartNode = returnTenantToMapAsStartNode;
	}

	public boolean isReturnTenantToMapAsStartNode() {
		return returnTenantToMapAsStartNode;
	}

	public void setReturnTenantToMapAsEndNode(boolean returnTenantToMapAsEndNode) {
		this.returnTenantToMapAsEndNode = returnTenantToMapAsEndNode;
	}

	public boolean isReturnTenantToMapAsEndNode() {
		return returnTenantToMapAsEndNode;
	}

	public void setBalloonStartListener(ResponseListener<Tenants> listener) {
		this.balloonStartListener = listener;
	}
	public ResponseListener<Tenants> getBalloonStartListener() {
		return balloonStartListener;
	}

	public void setBalloonStopListener(ResponseListener<Tenants> listener) {
		this.balloonStopListener = listener;
	}
	public ResponseListener<Tenants> getBalloonStopListener() {
		return balloonStopListener;
	}

	public void setCurrentTenantLocation(String currentTenantLocation) {
		this.currentTenantLocation = currentTenantLocation;
	}

	public String getCurrentTenantLocation() {
		return currentTenantLocation;
	}

	public void setFloorSettings(FloorSettings floorSettings) {
		this.floorSettings = floorSettings;
	}

	public FloorSettings getFloorSettings() {
		return floorSettings;
	}


}
