package com.dorsatix.controlhoras.model;

import android.content.Context;

import com.dorsatix.controlhoras.AlbaranesSQLiteHelper;
import com.dorsatix.util.AgentObject;
import com.dorsatix.util.IntentAction;
import com.dorsatix.util.ItoCSV;

import java.util.ArrayList;

/**
 * Tarea (actuación) de la tabla tarea. borrado vale 1 si está borrada.
 */
public class Obj_Tarea extends modelObjectID implements AgentObject.RepresentedObject, ItoCSV {
    private String tipo = "";
    private int borrado = 0;

    public Obj_Tarea() {
    }

    public Obj_Tarea(long id, String tipo) {
        super(id);
        this.tipo = tipo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public int getBorrado() {
        return borrado;
    }

    public void setBorrado(int borrado) {
        this.borrado = borrado;
    }

    @Override
    public String toString() {
        return tipo;
    }

    @Override
    public AgentObject convertToAgent() {
        return new AgentObject(getId(), tipo, tipo);
    }

    /**
     * Columnas en el orden que lee ParserCSV4Actuacion: id;tipo;borrado
     */
    @Override
    public String toCSV() {
        return getId() + ";\"" + (tipo == null ? "" : tipo.replace("\"", "\"\"")) + "\";" + borrado;
    }

    /**
     * Tipos del listado en un array con una posición más al final, libre para otra entrada
     * @param lista Tareas
     * @return Array de tipos
     */
    public static String[] extraerTiposDeListado(ArrayList<Obj_Tarea> lista) {
        String[] tipos = new String[lista.size() + 1];

        for (int i = 0; i < lista.size(); i++) {
            tipos[i] = lista.get(i).getTipo();
        }
        return tipos;
    }

    /**
     * Guarda las tareas como CSV en la carpeta de importación/exportación
     * @param ctx Contexto
     * @param lista Tareas a exportar
     * @param fileName Nombre del fichero
     * @return Se ha guardado correctamente?
     */
    public static boolean instanceIntent4SendCSV(Context ctx, ArrayList<Obj_Tarea> lista, String fileName) {
        StringBuilder sb = new StringBuilder();

        for (Obj_Tarea tarea : lista) {
            sb.append(tarea.toCSV()).append("\r\n");
        }
        return IntentAction.saveToFile(ctx, AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(ctx), fileName, sb.toString());
    }
}
