/*
 * Holds one option's image id, text and subtext, all set by the constructor and read back through
 * getters.
 */
package com.dorsatix.controlhoras.model;

public class Obj_Opciones {

    private String opcion, subtexto;
    /**
     * Has package access, unlike the two private fields, so classes in this package can change it
     * directly.
     */
    int imagen;

    //Constructor
    public Obj_Opciones(int imagen, String opcion, String subtexto){
        // Asigna los valores a la clase
        this.imagen = imagen;
        this.opcion = opcion;
        this.subtexto = subtexto;
    }

    public String getOpcion(){
        return this.opcion;
    }

    public int getImagen(){
        return this.imagen;
    }

    public String getSubtexto() { return subtexto; }
}
