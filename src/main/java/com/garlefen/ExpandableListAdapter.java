/*
 * Feeds an ExpandableListView with payment rows grouped by client: each group is a client display
 * string, and each child is a loan with its paid amount and date. addItem copies the incoming
 * item, finds or creates its group by exact string match, and appends the copy to that group's
 * child list. This keeps groups and children index-aligned. Row views are inflated once and
 * refilled on each bind. Child ids come from the loan id, and the list hands that id to click
 * listeners.
 */
package com.garlefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evvavo.R;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to obtain the layout inflater.
     */
    private Context context;
    //los grupos contienen el nombre del cliente y lo que pago en el dia 
    private ArrayList<String> groups;
    //los hijos, contienen los prestamos pagados que pertenecen a un cliente especifico
    private ArrayList<ArrayList<AbstractGroupItemPago>> children;

    /**
     * Both lists are kept by reference, not copied. The activity passes empty ones and fills them
     * only through addItem.
     */
    public ExpandableListAdapter(Context context, ArrayList<String> groups,
            ArrayList<ArrayList<AbstractGroupItemPago>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    /**
     * Groups by the exact name string, so two clients with identical display text share one group.
     */
    public void addItem(AbstractGroupItemPago item) {
    	
    	// Copying lets a caller reuse and change one item between calls, as the activity does in
    	// its loan loop, without altering rows already added.
    	AbstractGroupItemPago newItem=new AbstractGroupItemPago();
    	newItem.setValorPagado(item.getValorPagado());
    	newItem.setFechaPrestamo(item.getFechaPrestamo());
    	newItem.setNombreCliente(item.getNombreCliente());
    	newItem.setIdPrestamo(item.getIdPrestamo());
    	newItem.setIdCliente(item.getIdCliente());
    		//agarra el nombre del cliente actual
            String nombre = newItem.getNombreCliente();
            //revisa si esta o no el nombre en el group
            //si el group no lo contiene, lo agrega
            if (!groups.contains(nombre)) 
                    groups.add(nombre);
            //obtener la posicion del nombre que se encuentra en el group 
            int index = groups.indexOf(nombre);
            //preguntar si la posicion por donde se quiere crear el nuevo
            //hijo, existe o no
            if (children.size() < index + 1) {
                    // With groups and children the same length, this runs only when the name was
                    // just appended. For example, the first item for a client gives index 0 with
                    // no child lists yet, so one list is created.
                    children.add(new ArrayList<AbstractGroupItemPago>());
            }
            //agregar el elemento
            children.get(index).add(newItem);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
            return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
            // The loan id must be a decimal integer string, or parseInt throws.
            // ExpandableListActivity receives this value as id in onChildClick.
            String idPrestamo=children.get(groupPosition).get(childPosition).getIdPrestamo(); 
    		return Integer.parseInt(idPrestamo);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                    boolean isLastChild, View convertView, ViewGroup parent) {
            AbstractGroupItemPago item = (AbstractGroupItemPago) getChild(groupPosition, childPosition);
            // Inflates only when no recycled view is offered. Recycled views are refilled below.
            if (convertView == null) {
            convertView = ((LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.child_layout, null);
            }

            TextView tv_fecha = ((TextView) convertView.findViewById(R.id.tvChildFechaPrest));
            tv_fecha.setText("   "+item.getFechaPrestamo());
            TextView tv_valor = ((TextView) convertView.findViewById(R.id.tvChildValor));
            tv_valor.setText("   "+item.getValorPagado());

            // Removes any compound drawables from both text views.
            tv_fecha.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv_valor.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
            return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
            return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
            // The group id is simply the position.
            return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                    View convertView, ViewGroup parent) {
            String group = (String) getGroup(groupPosition);
            if (convertView == null) {
            convertView = ((LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.group_layout, null);
            }
            ((TextView) convertView.findViewById(R.id.tvGroup)).setText(group);
            return convertView;
    }

    @Override
    public boolean hasStableIds() {
            // Ids count as stable because children use loan ids, and group positions do not shift
            // since addItem only appends groups.
            return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
            return true;
    }

}
