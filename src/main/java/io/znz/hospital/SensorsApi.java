/*
 * A fixed table of analytics click events. Each constant carries an event name, a property key and
 * four property value slots, and the getters return these strings unchanged. The enum keeps no
 * other state.
 */
package io.znz.hospital;

/**
 * Click events of the analytics: event name, property key (type) and the property values used
 * for the places the event comes from.
 */
public enum SensorsApi {
    /**
     * Unused slots hold empty strings rather than null, so every getter returns a non-null string.
     * An empty type means the event is sent with no property.
     */
    app_sign_in("sign_in", "", "", "", "", ""),
    app_sign_up("sign_up", "", "", "", "", ""),
    app_pick_pills("pick_pills", "medicine_id", "", "", "", ""),
    app_add_record("add_record", "", "", "", "", ""),
    app_add_case("add_case", "", "", "", "", ""),
    app_patient_detail("patient_detail", "patient_id", "", "", "", ""),
    app_conversation("conversation", "patient_id", "", "", "", ""),
    /**
     * The constant name and the event name can differ: app_petients_list reports "patients_list"
     * and app_yxvzb reports "learning". Read the sent name with getName(), not name().
     */
    app_petients_list("patients_list", "entry", "home", "tab", "", ""),
    app_personal("personal", "entry", "home", "tab", "", ""),
    app_course("course", "", "", "", "", ""),
    /**
     * This is the only event that fills all four value slots: key "entry" with register, home,
     * profile and common.
     */
    app_scan_qr("scan_qr", "entry", "register", "home", "profile", "common"),
    app_prescribe("prescribe", "", "", "", "", ""),
    app_yxvzb("learning", "", "", "", "", ""),
    app_my_medicine("my_medicine", "", "", "", "", ""),
    app_add_patient("add_patient", "entry", "home", "", "", ""),
    app_help("help", "", "", "", "", ""),
    app_medicine_detail("medicine_detail", "medicine_id", "", "", "", ""),
    app_print_prescription("print_prescription", "", "", "", "", ""),
    app_erweima_id("order_qrcode", "", "", "", "", ""),
    app_duanxin_id("order_sms", "", "", "", "", ""),
    app_dayin_id("order_print", "", "", "", "", "");

    private final String name;
    private final String type;
    private final String vlu1;
    private final String vlu2;
    private final String vlu3;
    private final String vlu4;

    SensorsApi(String name, String type, String vlu1, String vlu2, String vlu3, String vlu4) {
        this.name = name;
        this.type = type;
        this.vlu1 = vlu1;
        this.vlu2 = vlu2;
        this.vlu3 = vlu3;
        this.vlu4 = vlu4;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * getVlu1 to getVlu4 return the slots in constructor order; an empty string marks a slot this
     * event does not use.
     */
    public String getVlu1() {
        return vlu1;
    }

    public String getVlu2() {
        return vlu2;
    }

    public String getVlu3() {
        return vlu3;
    }

    public String getVlu4() {
        return vlu4;
    }
}
