package com.obnelor.talklive.imsdk.net;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The Class IdNameMap.
 */
public class IdNameMap {

    /**
     * The name by id.
     */
    private Map<Integer, String> nameById = new HashMap<>();

    /**
     * Put.
     *
     * @param id   the id
     * @param name the name
     */
    public void put(Integer id, String name) {
        this.nameById.put(id, name);
    }

    /**
     * Find name by id.
     *
     * @param userId the user id
     * @return the string
     */
    public String findNameById(Integer userId) {
        for (Map.Entry<Integer, String> entry : nameById.entrySet()) {
            if (Objects.equals(entry.getKey(), userId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Find id by name.
     *
     * @param name the name
     * @return the integer
     */
    public Integer findIdByName(String name) {
        for (Map.Entry<Integer, String> entry : nameById.entrySet()) {
            if (entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return -1;
    }
}
