/*
 * Lists tenants sorted by a normalized title and split into sections under one-character header
 * rows. setItems sorts the given list in place, then walks it, emitting a header whenever a new
 * leading character appears and then a row for each tenant. getView binds either the header text
 * or the tenant title plus a category icon loaded through ImageLoader. A click on a tenant row
 * reads mode flags from the DataModelProxy singleton: in start-node or end-node mode it stores the
 * tenant there, clears the flag and opens the map; otherwise it opens the tenant's detail view
 * through MenuActivity.
 */
package metropolis.packname.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.util.Utils;
import metropolis.packname.views.MapView;
import metropolis.packname.views.fragments.FragmentBackStack;
import metropolis.packname.views.fragments.MapViewLayoutFragment;

public class AlphabeticalTenantAdapter extends BaseAdapter {
	
	private static final int CELL_TYPE_HEADER = 0;
	private static final int CELL_TYPE_NORMAL = 1;

	private List<Item> items = new ArrayList<Item>();
	private static final String TAG = "AlphabeticalTenantAdapter";
	private Context context;
    private ImageLoader imageLoader;

	public AlphabeticalTenantAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(context);
	}


	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position up to getCount maps to an item, so getItem is reached only with valid
		// indexes.
		return getItem(position).isHeader ? CELL_TYPE_HEADER : CELL_TYPE_NORMAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			if (getItemViewType(position) == CELL_TYPE_NORMAL) {
				convertView = View.inflate(context, R.layout.cell_category_view, null);
				TenantsHolder holder = new TenantsHolder();

				holder.icon = (ImageView) convertView.findViewById(R.id.cell_category_icon);
				holder.name = (TextView) convertView.findViewById(R.id.cell_category_name);

				convertView.setTag(holder);

			} else if (getItemViewType(position) == CELL_TYPE_HEADER) {
				convertView = View.inflate(context, R.layout.cell_category_header, null);
				TenantsHolder holder = new TenantsHolder();

				holder.name = (TextView) convertView.findViewById(R.id.cell_header_name);

				convertView.setTag(holder);
			}
		}

		//holder and set custom items
		if (getItemViewType(position) == CELL_TYPE_NORMAL) {
			TenantsHolder holder = (TenantsHolder) convertView.getTag();

			final Item currentTenant = getItem(position);
			holder.name.setText(currentTenant.tenant.getTitle());

			// The icon belongs to the tenant's category and is looked up through the proxy on
			// every bind, so a recycled row always gets the url for its current position.
			String url = DataModelProxy.instance().getCategoryById(context,currentTenant.tenant.getCategory_id()).getIcon();
			Log.d(TAG,"Image adapter hash "+holder.icon.hashCode()+" position "+position);

			imageLoader.DisplayImage(url, holder.icon);


			// The listener is replaced on every bind, so a recycled view opens the tenant it now
			// shows, captured through the final currentTenant.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                   // Clicks are ignored while a fragment transition animation runs.
                   if (!FragmentBackStack.isAnimationInProgress()) {
                	   if (currentTenant.tenant.getId().intValue()!=-1)		//id -1 has nothing to show
                	   {
                		   
                		   // Start-node mode: the tenant is used only if it has a non-empty
                		   // location whose encoded shape gives a floor other than 0; otherwise
                		   // the click does nothing and the flag stays set.
                		   if (DataModelProxy.instance().isReturnTenantToMapAsStartNode())
                		   {
                			   
                			   boolean isShowOnMap=true;      
                			   
                			   if (currentTenant.tenant.getLocation()!=null 
                					   && currentTenant.tenant.getLocation().length()>0)
                			   {
                				   // The raw location is passed through Utils.encodeShapeId before
                				   // MapView derives a floor from it, and floor 0 counts as not
                				   // placeable.
                				   String loc = Utils.encodeShapeId(String.valueOf(currentTenant.tenant.getLocation())); 
                				   int floor = MapView.getFloorFromShape(loc);
                				   
                				   if ( floor == 0) isShowOnMap=false;
                				   
                			   }
                			   else isShowOnMap=false;
                			   
                			   if (isShowOnMap){
	                			   MenuActivity.instance().setShowTenant(MapViewLayoutFragment.KEY_SHOW_TENANT_WITH_BUTTON);
	                			   DataModelProxy.instance().setCurrentTenantLocation(currentTenant.tenant.getLocation());
	                			   DataModelProxy.instance().setCurrentTenantStart(currentTenant.tenant);
	                			   // The flag is cleared before showMap, so the next click on a
	                			   // tenant takes the normal detail path again.
	                			   DataModelProxy.instance().setReturnTenantToMapAsStartNode(false);
	                			   MenuActivity.instance().showMap();
                			   }
                		   }
                		   else if (DataModelProxy.instance().isReturnTenantToMapAsEndNode())
                		   {
                			   // End-node mode uses the same floor check as the start branch but
                			   // stores the tenant as the stop.
                			   boolean isShowOnMap=true;
                			   
                			   if (currentTenant.tenant.getLocation()!=null 
                					   && currentTenant.tenant.getLocation().length()>0)
                			   {
                				   
                				   String loc = Utils.encodeShapeId(String.valueOf(currentTenant.tenant.getLocation()));
                				   int floor = MapView.getFloorFromShape(loc);
                				   if ( floor == 0) isShowOnMap=false;
                			   }
                			   else isShowOnMap=false;
                			   
                			   if (isShowOnMap){
	                			   MenuActivity.instance().setShowTenant(MapViewLayoutFragment.KEY_SHOW_TENANT_WITH_BUTTON);
	                			   DataModelProxy.instance().setCurrentTenantStop(currentTenant.tenant);
	                			   DataModelProxy.instance().setCurrentTenantLocation(currentTenant.tenant.getLocation());
	                			   DataModelProxy.instance().setReturnTenantToMapAsEndNode(false);
	                			   MenuActivity.instance().showMap();
                			   }
                		   }
                		   else 
                		   {
	                			   // Reached when neither map flag is set.
	                			   MenuActivity.instance().showTenantFromTenantslListView(currentTenant.tenant.getId().intValue());
	                			   Log.d(TAG,"Show tenant FromTenantslListView, tenant_id="+currentTenant.tenant.getId());
                		   }
                		   
                		   
                	   }
                		 
                   }
				}
			});
		} else if (getItemViewType(position) == CELL_TYPE_HEADER) {
			TenantsHolder holder = (TenantsHolder) convertView.getTag();
			final Item currentTenant = getItem(position);
			holder.name.setText(currentTenant.header);
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		 Item item = getItem(position);
		// Header rows report -1; tenant rows report their id as an int.
		return item.isHeader ? -1 : item.tenant.getId().intValue();
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public void setItems(List<Tenants> items) {
		// An empty input leaves the rows unchanged; note that the sort reorders the caller's own
		// list.
		if (items.size()>=1){
		// The key keeps only letters (Cyrillic too), digits and '_', and ignores case. Titles must
		// be non-null here.
		Collections.sort(items, new Comparator<Tenants>() {
			@Override
			public int compare(Tenants lhs, Tenants rhs) {
				// Example: "M-Video" and "mango" compare as "mvideo" and "mango", so "mango" comes
				// first.
				return  lhs.getTitle().replaceAll("[^\\p{L}\\p{N}_]", "").toLowerCase().compareTo(rhs.getTitle().replaceAll("[^\\p{L}\\p{N}_]", "").toLowerCase());
			}
		});



		HashMap<String, Boolean> headers = new HashMap<String, Boolean>();

		for (int i = 0; i < items.size(); i++) {
			Tenants tenant = items.get(i);
			// The header is the first letter or digit of the title, so "(1) Zara" files under "1";
			// a title with no letter or digit gets the empty header.
			String currentHeader = "";
			
           if (tenant.getTitle()!= null && tenant.getTitle().length()>0) {
			for (int j=0;j<tenant.getTitle().length();j++)
			{
				if (Character.isLetter(tenant.getTitle().charAt(j)) || Character.isDigit(tenant.getTitle().charAt(j))) {
					currentHeader = String.valueOf(tenant.getTitle().charAt(j));
					break;
				}
			}
		   }

			// The header is uppercased for both lookup and display, so "a" and "A" share one
			// section, and the map keeps any character from getting a second header.
			Boolean headerExists = headers.get(currentHeader.toUpperCase());

			if (headerExists == null || !headerExists) {
				Item item = new Item();
				item.isHeader = true;
				item.header = currentHeader.toUpperCase();
				this.items.add(item);
				headers.put(currentHeader.toUpperCase(), true);
			}

			// Every tenant gets its own row, whether or not a header was added just before it.
			Item item = new Item();
			item.tenant = tenant;
			this.items.add(item);
		}
	  }
	}

	private class Item {
		boolean isHeader;
		String header;

		Tenants tenant;
	}

	private class TenantsHolder {
		ImageView icon;
		TextView name;
	}
}
