package com.dorsatix.controlhoras.model;

/**
 * Datos de la empresa (fila única de la tabla empresa). Los textos empiezan vacíos.
 */
public class Obj_Empresa extends modelObjectID {
    private String nombre = "";
    private String direccion = "";
    private String telefono = "";
    private String email = "";
    private String cif = "";
    private String trabajador = "";
    /**
     * Uri o ruta de la imagen del logotipo; vacío si no hay logotipo.
     */
    private String logotipo = "";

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

    public String getTrabajador() {
        return trabajador;
    }

    public void setTrabajador(String trabajador) {
        this.trabajador = trabajador;
    }

    public String getLogotipo() {
        return logotipo;
    }

    public void setLogotipo(String logotipo) {
        this.logotipo = logotipo;
    }
}
