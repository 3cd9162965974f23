/*
 * Shows a dialog on Xiaomi, Huawei or Oppo devices that lists the settings the user should turn on
 * for that maker. If the user confirms, it opens the system app-details screen for this app.
 * Devices from other makers get no dialog.
 */
package com.evvavo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

class PermisosEspecialesHelper {

    public static void verificarYSolicitarPermisosEspeciales(Context context) {
        String fabricante = Build.MANUFACTURER.toLowerCase();

        // The check looks for each name anywhere in the lowercased manufacturer string. Any other
        // device returns here, before a dialog is built.
        if (!fabricante.contains("xiaomi") &&
                !fabricante.contains("huawei") &&
                !fabricante.contains("oppo")) {
            return; // No aplica
        }

        String mensaje = "Para que la aplicación funcione correctamente, por favor activa:\n\n";

        // The branches are tested in order, so a manufacturer string that contains several names
        // gets only the first matching list.
        if (fabricante.contains("xiaomi")) {
            mensaje += "• Mostrar en pantalla de bloqueo\n" +
                    "• Abrir ventanas en segundo plano\n" +
                    "• Accesos directos\n";
        } else if (fabricante.contains("huawei")) {
            mensaje += "• Mostrar notificaciones persistentes\n" +
                    "• Permitir ejecución en segundo plano\n";
        } else if (fabricante.contains("oppo")) {
            mensaje += "• Permitir auto inicio\n" +
                    "• Mostrar en pantalla de inicio\n";
        }

        // The dialog is not cancelable, so only its two buttons close it; Cancelar only dismisses
        // it.
        new AlertDialog.Builder(context)
                .setTitle("Permisos adicionales requeridos")
                .setMessage(mensaje)
                .setCancelable(false)
                .setPositiveButton("Ir a ajustes", (dialog, which) -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: URI points the settings screen at this app's own entry.
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }
}
