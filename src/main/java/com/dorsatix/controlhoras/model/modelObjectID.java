package com.dorsatix.controlhoras.model;

import java.util.ArrayList;

public abstract class modelObjectID extends modelObjectBasic {
    /**
     * -1 marks an object that has no id assigned yet.
     */
    public static long defaultID = -1;
    private long id = modelObjectID.defaultID;

    public modelObjectID() {
    }

    public modelObjectID(long id) {
        this();
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Compares ids only. A null comp throws.
     */
    public boolean equalID(modelObjectID comp){
        return this.getId() == comp.getId();
    }

    /**
     * Función estática para obtener el índice de un objeto modelObjectID en una lista
     * @param lista ArrayList de modelObjectID a buscar
     * @param id ID Buscado
     * @return Índice con el objeto ID encontrado. -1 caso contrario
     */
    public static int findIndexByID(ArrayList<modelObjectID> lista, long id){
        // Linear search that returns the first match, so duplicate ids resolve to the lowest
        // index.
        for(int i = 0; i < lista.size(); i++){
            if(lista.get(i).getId() == id){
                return i;
            }
        }

        return -1;
    }

    public static boolean containsByID(ArrayList<modelObjectID> lista, long id){
        return modelObjectID.findIndexByID(lista, id) != -1;
    }

    /**
     * Función estática para combinar dos listas basadas en el ID
     * @param lista1 ArrayList objetivo
     * @param lista2 ArrayList origen
     */
    public static void mergeListsByID(ArrayList<modelObjectID> lista1, ArrayList<modelObjectID> lista2){

        // Adds elements of lista2 whose id is not in lista1 and keeps lista1's objects on
        // collision. Since lista1 grows while the loop runs, duplicates inside lista2 are added
        // only once.
        for(int i = 0; i < lista2.size(); i++){
            modelObjectID miObj = lista2.get(i);

            if (!modelObjectID.containsByID(lista1, miObj.getId())){
                lista1.add(miObj);
            }
        }

    }
}
