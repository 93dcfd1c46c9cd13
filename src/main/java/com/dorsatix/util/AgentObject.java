package com.dorsatix.util;

import java.util.ArrayList;

/**
 * <p>Define la clase de objetos con su Nombre y su identificador en la BBDD.</p>
 * El método toString() sirve para el filtro y será el que obligue a definir getSearchString
 */
public class AgentObject {

    private Long   id;
    private String name;
    private String searchString;

    public AgentObject(Long id, String name, String searchString) {
        this.id            = id;
        this.name          = name;
        this.searchString  = searchString;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSearchString() {
        return searchString;
    }

    @Override
    public String toString() {
        // The filters in both pickers match against toString(), so they search the search string
        // rather than the shown name. The search string must not be null when filtering, because
        // the filters call toLowerCase() on it.
        return getSearchString();
    }

    // -------------> Métodos de corresppodencia <---------------
    public static AgentObject translateObject(RepresentedObject record)
    {
        return record.convertToAgent();
    }

    /**
     * The result has the same length and order as the input. Each record is converted by its own
     * convertToAgent(), so every element must be non-null.
     */
    public static AgentObject[] translateArray(RepresentedObject[] records)
    {
        AgentObject[] result = new AgentObject[records.length];

        for (int subindice = 0; subindice < records.length; subindice++)
        {
            result[subindice] = translateObject( records[subindice] );
        }
        return result;
    }

    /**
     * Same conversion as translateArray, but reading from a list. An empty list gives an empty
     * array.
     */
    public static AgentObject[] translateList(ArrayList<RepresentedObject> records)
    {
        AgentObject[] result = new AgentObject[records.size()];

        for (int subindice = 0; subindice < records.size(); subindice++)
        {
            result[subindice] = translateObject( records.get(subindice) );
        }
        return result;
    }

    // ------------> Interface <-----------------
    public interface RepresentedObject {
        /**
         * Implemented by records that can be listed in a picker dialog.
         */
        AgentObject convertToAgent();
    }
}
