/*
 * Shows tenant titles in a list and sends a tapped row's tenant to one of several consumers. Flags
 * set after construction choose the consumer: showTenant, the three respondToMap*Dialog flags, and
 * the type given to the constructor together with DataModelProxy's return-tenant-to-map flags.
 * getView binds the title and attaches a click listener that does nothing while FragmentBackStack
 * reports an animation. With showTenant true, the first branch that matches runs, in this order:
 * start, stop, nearest, return as start, return as end, then the default. With showTenant false,
 * only the map dialog listeners are notified.
 */
package metropolis.packname.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.util.Utils;
import metropolis.packname.views.MapView;
import metropolis.packname.views.fragments.FragmentBackStack;
import metropolis.packname.views.fragments.MapViewLayoutFragment;

public class TenantsSearchAdapter extends BaseAdapter {
    /**
     * textColor values. Any value other than KEY_TEXT_COLOR_WHITE gives black text.
     */
    public static final int KEY_TEXT_COLOR_WHITE = 0;
    public static final int KEY_TEXT_COLOR_BLACK = 1;
    private int textColor;
    /*
     * Data
     */
    private List<Tenants> items = new ArrayList<Tenants>();
    private Context context;
    protected boolean respondToMapNearestDialog;
    private boolean showTenant = true;
    /**
     * The respondToMap*Dialog flags choose which DataModelProxy dialog listener receives the
     * tapped tenant; they default to false.
     */
    private boolean respondToMapStartDialog;
    private boolean respondToMapStopDialog;
    /**
     * Compared with MenuActivity.DIALOG_SEARCH_TENANTS_FROM_SHOP to allow the return-to-map
     * branches; it can only be set by the constructor.
     */
    private int type;

    public TenantsSearchAdapter(Context context, int textColor, int type) {
        this.context = context;
        this.textColor = textColor;
        this.type = type;
    }

    /**
     * Text colour is applied only when a row is first inflated, and recycled rows keep it. This
     * works because textColor is fixed at construction. The click listener is replaced on every
     * bind so it always refers to the tenant at this position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        TenantHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item, null);
            holder = new TenantHolder();
            holder.name = (TextView) convertView.findViewById(R.id.text);
            if (textColor == KEY_TEXT_COLOR_WHITE) {
                holder.name.setTextColor(Color.WHITE);
            } else {
                holder.name.setTextColor(Color.BLACK);
            }

            convertView.setTag(holder);
        }
        // The tenant is fetched once per bind and captured by the listener, so a tap reports the
        // tenant at this position when the row was last bound.
        final Tenants currentTenant = (Tenants) getItem(position);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!FragmentBackStack.isAnimationInProgress()) {
                    if (showTenant) {
                        // Start is checked before stop and nearest, and each branch also needs a
                        // non-null listener; for example, with start and stop both enabled but no
                        // start listener, the stop listener gets the tenant.
                        if (respondToMapStartDialog && DataModelProxy.instance().getMapStartFieldDialogListener() != null) {
                            DataModelProxy.instance().getMapStartFieldDialogListener().responseOk(currentTenant);
                            MenuActivity.instance().hideKeyboard();
                            MenuActivity.instance().hideDialog();
                        } else if (respondToMapStopDialog && DataModelProxy.instance().getMapStopFieldDialogListener() != null) {
                            DataModelProxy.instance().getMapStopFieldDialogListener().responseOk(currentTenant);
                            MenuActivity.instance().hideKeyboard();
                            MenuActivity.instance().hideDialog();
                        } else if (respondToMapNearestDialog && DataModelProxy.instance().getMapNearestFieldDialogListener() != null) {
                            DataModelProxy.instance().getMapNearestFieldDialogListener().responseOk(currentTenant);
                            MenuActivity.instance().hideKeyboard();
                            MenuActivity.instance().hideDialog();
                        } else if (DataModelProxy.instance().isReturnTenantToMapAsStartNode() && type == MenuActivity.DIALOG_SEARCH_TENANTS_FROM_SHOP) {

                            // the map is only shown for tenants placed on a known floor
                            boolean showMap = true;
                            // A null or empty location means no map, and so does a location whose
                            // encoded shape id gives floor 0; in either case nothing happens and
                            // the return flag stays set.
                            if (currentTenant.getLocation() != null && currentTenant.getLocation().length() > 0) {
                                String shapeId = Utils.encodeShapeId(String.valueOf(currentTenant.getLocation()));
                                if (MapView.getFloorFromShape(shapeId) == 0) {
                                    showMap = false;
                                }
                            } else {
                                showMap = false;
                            }
                            if (showMap) {
                                // The tenant is stored as the route start and the flag is cleared
                                // before the map opens, so this branch is not taken again until
                                // the flag is set once more.
                                MenuActivity.instance().setShowTenant(MapViewLayoutFragment.KEY_SHOW_TENANT_WITH_BUTTON);
                                DataModelProxy.instance().setCurrentTenantLocation(currentTenant.getLocation());
                                DataModelProxy.instance().setCurrentTenantStart(currentTenant);
                                DataModelProxy.instance().setReturnTenantToMapAsStartNode(false);
                                MenuActivity.instance().showMap();
                            }
                        } else if (DataModelProxy.instance().isReturnTenantToMapAsEndNode() && type == MenuActivity.DIALOG_SEARCH_TENANTS_FROM_SHOP) {

                            boolean showMap = true;
                            if (currentTenant.getLocation() != null && currentTenant.getLocation().length() > 0) {
                                String shapeId = Utils.encodeShapeId(String.valueOf(currentTenant.getLocation()));
                                if (MapView.getFloorFromShape(shapeId) == 0) {
                                    showMap = false;
                                }
                            } else {
                                showMap = false;
                            }
                            if (showMap) {
                                MenuActivity.instance().setShowTenant(MapViewLayoutFragment.KEY_SHOW_TENANT_WITH_BUTTON);
                                DataModelProxy.instance().setCurrentTenantLocation(currentTenant.getLocation());
                                // Same as the start branch, except the tenant is stored as the
                                // route stop and the end flag is cleared.
                                DataModelProxy.instance().setCurrentTenantStop(currentTenant);
                                DataModelProxy.instance().setReturnTenantToMapAsEndNode(false);
                                MenuActivity.instance().showMap();
                            }
                        } else {
                            // Fallback for a plain search: close the dialog and keyboard, then
                            // open the tenant's own view by id.
                            MenuActivity.instance().hideDialog();
                            MenuActivity.instance().hideKeyboard();
                            MenuActivity.instance().showTenantFromSearchDialog(currentTenant.getId());
                        }
                    }

                    // When showTenant is false, these listener calls are the only response to a
                    // tap; otherwise the branches above have already answered it.
                    if (!showTenant && respondToMapStartDialog && DataModelProxy.instance().getMapStartFieldDialogListener() != null) {
                        DataModelProxy.instance().getMapStartFieldDialogListener().responseOk(currentTenant);
                    }

                    if (!showTenant && respondToMapStopDialog && DataModelProxy.instance().getMapStopFieldDialogListener() != null) {
                        DataModelProxy.instance().getMapStopFieldDialogListener().responseOk(currentTenant);
                    }

                    if (!showTenant && respondToMapNearestDialog && DataModelProxy.instance().getMapNearestFieldDialogListener() != null) {
                        DataModelProxy.instance().getMapNearestFieldDialogListener().responseOk(currentTenant);
                    }
                }
            }
        });
        // The holder comes from the tag set when the row was inflated, so recycled rows skip
        // findViewById.
        holder = (TenantHolder) convertView.getTag();
        holder.name.setText(currentTenant.getTitle());
        return convertView;
    }

    public long getItemId(int position) {
        return ((Tenants) getItem(position)).getId().intValue();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Does not notify the list; callers must invalidate or notify the adapter for the new items to
     * be drawn.
     */
    public void setItems(List<Tenants> items) {
        this.items = items;
    }

    /**
     * Caches the row's TextView so each bind only sets text.
     */
    private class TenantHolder {

        TextView name;
    }

    public void setShowTenant(boolean showTenant) {
        this.showTenant = showTenant;
    }

    public void setType(boolean showTenant) {
        this.showTenant = showTenant;
    }

    public boolean isShowTenant() {
        return showTenant;
    }

    public void setRespondToMapStopDialog(boolean respondToMapStopDialog) {
        this.respondToMapStopDialog = respondToMapStopDialog;
    }

    public boolean isRespondToMapStopDialog() {
        return respondToMapStopDialog;
    }

    public void setRespondToMapStartDialog(boolean respondToMapStartDialog) {
        this.respondToMapStartDialog = respondToMapStartDialog;
    }

    public boolean isRespondToMapStartDialog() {
        return respondToMapStartDialog;
    }

    public void setRespondToMapNearestDialog(boolean respondToMapNearestDialog) {
        this.respondToMapNearestDialog = respondToMapNearestDialog;
    }
}
