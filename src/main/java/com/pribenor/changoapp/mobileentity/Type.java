/*
 * Holds one row of the ORMLite-mapped types table: a numeric typeId, a typeName, ten per-language
 * description columns and a generated primary key. Display text comes from toString. It asks a new
 * SessionManager for the current language sequence on each call and returns the matching dsc
 * column. The label therefore follows the session language without the entity storing that
 * language.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribenor.changoapp.ChangoApplication;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.entity.BaseEntity;

import java.io.Serializable;

@DatabaseTable(tableName = "types")
public class Type extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A plain column kept apart from the generated id key below; nothing here links the two
     * values.
     */
    @DatabaseField
    private int typeId;

    @DatabaseField
    private String typeName;

    /**
     * dsc1 through dsc10 hold one description per language sequence 1 to 10, and dsc1 doubles as
     * the default label in toString.
     */
    @DatabaseField
    private String dsc1;
    @DatabaseField
    private String dsc2;
    @DatabaseField
    private String dsc3;
    @DatabaseField
    private String dsc4;
    @DatabaseField
    private String dsc5;
    @DatabaseField
    private String dsc6;
    @DatabaseField
    private String dsc7;
    @DatabaseField
    private String dsc8;
    @DatabaseField
    private String dsc9;
    @DatabaseField
    private String dsc10;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    // Returns the description matching the session's language sequence, falling back to dsc1.
    @Override
    public String toString() {

        // Read on every call rather than cached in the entity.
        String language_SEQUENCE = new SessionManager(ChangoApplication
                .getAppContext()).getLANGUAGE_SEQUENCE();
        // Example: sequence "3" gives "dsc3" and returns dsc3, while "11" or a null sequence
        // (concatenated as "dscnull") matches no branch.
        String typelanguage = "dsc" + language_SEQUENCE;
        if (typelanguage.equals("dsc1"))
            return dsc1;
        else if (typelanguage.equals("dsc2"))
            return dsc2;
        else if (typelanguage.equals("dsc3"))
            return dsc3;
        else if (typelanguage.equals("dsc4"))
            return dsc4;
        else if (typelanguage.equals("dsc5"))
            return dsc5;
        else if (typelanguage.equals("dsc6"))
            return dsc6;
        else if (typelanguage.equals("dsc7"))
            return dsc7;
        else if (typelanguage.equals("dsc8"))
            return dsc8;
        else if (typelanguage.equals("dsc9"))
            return dsc9;
        else if (typelanguage.equals("dsc10"))
            return dsc10;

        // Reached for any sequence outside 1–10, so the first description is the fallback label.
        return dsc1;

    }

    /**
     * ORMLite assigns this key on insert; it identifies the row, unlike typeId.
     */
    @DatabaseField(generatedId = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDsc1() {
        return dsc1;
    }

    public void setDsc1(String dsc1) {
        this.dsc1 = dsc1;
    }

    public String getDsc2() {
        return dsc2;
    }

    public void setDsc2(String dsc2) {
        this.dsc2 = dsc2;
    }

    public String getDsc3() {
        return dsc3;
    }

    public void setDsc3(String dsc3) {
        this.dsc3 = dsc3;
    }

    public String getDsc4() {
        return dsc4;
    }

    public void setDsc4(String dsc4) {
        this.dsc4 = dsc4;
    }

    public String getDsc5() {
        return dsc5;
    }

    public void setDsc5(String dsc5) {
        this.dsc5 = dsc5;
    }

    public String getDsc6() {
        return dsc6;
    }

    public void setDsc6(String dsc6) {
        this.dsc6 = dsc6;
    }

    public String getDsc7() {
        return dsc7;
    }

    public void setDsc7(String dsc7) {
        this.dsc7 = dsc7;
    }

    public String getDsc8() {
        return dsc8;
    }

    public void setDsc8(String dsc8) {
        this.dsc8 = dsc8;
    }

    public String getDsc9() {
        return dsc9;
    }

    public void setDsc9(String dsc9) {
        this.dsc9 = dsc9;
    }

    public String getDsc10() {
        return dsc10;
    }

    public void setDsc10(String dsc10) {
        this.dsc10 = dsc10;
    }

}
