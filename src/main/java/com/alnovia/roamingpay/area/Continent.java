/*
 * Holds one continent's id, display name and its areas, which are kept in an AreaList bound to
 * this continent. Two continents are equal when their ids are equal, and ContinentsList relies on
 * this to match new continents with earlier ones.
 */
package com.alnovia.roamingpay.area;

import java.util.List;

public class Continent {

    private String name;

    /**
     * -1 marks a continent whose id has not been set.
     */
    private long id = -1;
    private AreaList areas = new AreaList(this);

    public Continent() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Removes every occurrence of the substring 地区 before storing the name. A null name throws
        // NullPointerException at contains.
        if (name.contains("地区")) {
            name = name.replace("地区", "");
        }
        this.name = name;
    }

    @Override
    public String toString() {
        return describe();
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("Continent [");
        sb.append("mId=").append(id).append(", mName=").append(name);
        sb.append("]");
        return sb.toString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<RoamingArea> getAreas() {
        // The null checks here and in getAreaCount cover a missing AreaList; as constructed the
        // field is always set.
        return areas == null ? null : areas.getAreas();
    }

    public boolean isEmpty() {
        return getAreaCount() == 0;
    }

    public int getAreaCount() {
        return areas == null ? 0 : areas.getAreas().size();
    }

    public void addArea(RoamingArea area) {
        areas.addArea(area);
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so continents with different names or areas but the same id are
        // equal.
        return o instanceof Continent
                && ((Continent) o).id == id;
    }

}
