package com.garlefen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.BO.ClienteBO;
import com.entidades.Cliente;
import com.evvavo.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Lists clients by full name and business. Both row buttons report clicks through ClickListener.
 */
public class ClienteAdapter extends RecyclerView.Adapter<ClienteAdapter.ViewHolder> {

    List<Cliente> clienteModelList;
    Context mContext;
    ClienteBO clienteBO;


    ClickListener listener;


    public ClienteAdapter(Context context, List<Cliente> clienteModelList, ClickListener listener) {
        this.clienteModelList = clienteModelList;
        this.mContext = context;
        this.listener = listener;
        clienteBO = new ClienteBO(context);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public ClienteAdapter(List<Cliente> myDataset) {
        clienteModelList = myDataset;
    }

    /*Create new views (invoked by the layout manager) */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ruta_lista_row, parent, false);

        return new ViewHolder(v, listener);
    }

    /*Replace the contents of a view (invoked by the layout manager)*/
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position indexes clienteModelList directly, so the list must not change size without
        // notifying the adapter.
        String nombreCompleto = clienteModelList.get(position).getNombreCompleto();
        String negocio = clienteModelList.get(position).getNegocio();

        holder.name.setText(nombreCompleto);
        holder.negocio.setText(negocio);

    }

    /*Return the size of your dataset (invoked by the layout manager)*/
    @Override
    public int getItemCount() {
        return clienteModelList.size();
    }

    /*metodo para volver a obtener la lista de clientes*/
    public void actualizarLista() {
        /*obtener los datos de los clientes*/
        clienteModelList = new ClienteBO(mContext).listarClientes();
    }

    @Override
    public long getItemId(int position) {
        // Every id lookup reloads the whole list through ClienteBO. The id returned is just the
        // position.
        actualizarLista();
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    /*==================================================================================================
                                Clase Para definir los controles en el recyclerView
     =====================================================================================================*/
    /*Provide a reference to the views for each data item
    Complex data items may need more than one view per item, and
    you provide access to all the views for a data item in a view holder*/
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * A weak reference means a holder does not keep the listener alive. get() returns null
         * once the listener is collected.
         */
        private WeakReference<ClickListener> listenerRef;
        /*definicion de los controles para el recycler*/
        private TextView name;
        private TextView negocio;


        /*definicion de los controles*/
        Button btnEnviarAUltimaPosicion, btnIrACliente;


        public ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            listenerRef = new WeakReference<>(listener);

            name = (TextView)itemView.findViewById(R.id.textNombreCliente);
            negocio = (TextView)itemView.findViewById(R.id.txtRutaManualNegocio);
            btnEnviarAUltimaPosicion = (Button)itemView.findViewById(R.id.btnRutaManualEnviarUltimaPosicion);
            btnEnviarAUltimaPosicion.setOnClickListener(this);
            btnIrACliente = (Button)itemView.findViewById(R.id.btnRutaManualIrCliente);
            btnIrACliente.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both buttons call the same callback, and the receiver tells them apart by v.
            // getAdapterPosition returns NO_POSITION (-1) while the row is being laid out or
            // removed.
            listenerRef.get().onPositionClicked(getAdapterPosition(),v);

        }

    }
}
