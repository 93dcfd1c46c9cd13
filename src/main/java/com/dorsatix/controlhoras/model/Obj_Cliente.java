package com.dorsatix.controlhoras.model;

import android.content.Context;

import com.dorsatix.controlhoras.AlbaranesSQLiteHelper;
import com.dorsatix.util.AgentObject;
import com.dorsatix.util.IntentAction;
import com.dorsatix.util.ItoCSV;

import java.util.ArrayList;

/**
 * Cliente de la tabla clientes. Los textos empiezan vacíos, así un formulario nuevo sale en blanco.
 */
public class Obj_Cliente extends modelObjectID implements AgentObject.RepresentedObject, ItoCSV {
    private String nombre = "";
    private String direccion = "";
    private String telefono = "";
    private String email = "";
    private String cif = "";

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCif() {
        return cif;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    @Override
    public String toString() {
        return nombre;
    }

    /**
     * En el selector se muestra el nombre y se filtra por nombre y CIF, como en AdapterCliente.
     */
    @Override
    public AgentObject convertToAgent() {
        return new AgentObject(getId(), nombre, nombre + " " + cif);
    }

    /**
     * Columnas en el orden que lee ParserCSV4Cliente: id;nombre;cif;direccion;telefono;email
     */
    @Override
    public String toCSV() {
        return getId() + ";" + entrecomillar(nombre) + ";" + entrecomillar(cif) + ";"
                + entrecomillar(direccion) + ";" + entrecomillar(telefono) + ";" + entrecomillar(email);
    }

    private static String entrecomillar(String texto) {
        return "\"" + (texto == null ? "" : texto.replace("\"", "\"\"")) + "\"";
    }

    /**
     * Guarda los clientes como CSV en la carpeta de importación/exportación
     * @param ctx Contexto
     * @param lista Clientes a exportar
     * @param fileName Nombre del fichero
     * @return Se ha guardado correctamente?
     */
    public static boolean instanceIntent4SendCSV(Context ctx, ArrayList<Obj_Cliente> lista, String fileName) {
        StringBuilder sb = new StringBuilder();

        for (Obj_Cliente cliente : lista) {
            sb.append(cliente.toCSV()).append("\r\n");
        }
        return IntentAction.saveToFile(ctx, AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(ctx), fileName, sb.toString());
    }
}
