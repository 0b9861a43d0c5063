/*
 * Stand-in for the app's backend data store (part of the stand-in server), not the real product's server.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory data of the stand-in server, loaded from seed.json. Field names are the JSON names the
 * app reads; transient fields are read from the seed but never sent to the app.
 */
public class Store {

    /** Reads transient fields too (the seed holds passwords, owners, stock). */
    static final Gson SEED_GSON = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();

    public static class Dict {
        public String code, value, dictType, provinceCode, cityCode, districtCode;
        transient List<Dict> cities, districts;
        transient List<String> hospitals;

        Dict() {
        }

        Dict(String code, String value, String dictType) {
            this.code = code;
            this.value = value;
            this.dictType = dictType;
        }
    }

    public static class Dept {
        public String code = "", name = "";
    }

    public static class Banner {
        public String link, pic;
    }

    public static class Reply {
        public int id;
        public String content;
    }

    public static class Pharmacy {
        public String pharmacyId, pharmacyName;
        transient String cityCode, address, phone;
    }

    public static class Agency {
        public String code, name;
    }

    public static class Medicine {
        public int id, amount = 1;
        public String name, guige, enterprise, pic, medType1Code, addTitle, showPrice, productType;
        public double price;
        public boolean agencyMedicine, agencyGood;
        public transient int stock;
        public transient boolean delisted;
        public transient String agency, description;
    }

    public static class Doctor {
        public int id;
        public String phone, name = "", avatar = "", gender = "", hospital = "";
        public transient String password;
        public Dept hospitalDepart = new Dept();
        public Dict doctorTitle = new Dict("", "", "doctorTitle");
        public int quaState;
        public boolean qualified, bind;
        public String notApproveReason = "", qcPicture = "", autographUrl = "";
        public String provinceCode, cityCode, districtCode, pharmacyId, pharmacyName;
        public transient List<String> agencies = new ArrayList<>();
        public Integer integral = 0;
        public String workTime = "{}";
        public int receivePraise = 1, patientCount;
        public String xAccessToken, accessToken, rongCloudToken;
        transient List<Reply> replies;
    }

    public static class Profile {
        public String merry, height, weight, drugAllergy, passMedicalHistory, familyMedicalHistory,
                geneticHistory, smoke, drink;
    }

    public static class Patient {
        public int userId;
        public transient int doctorId;
        public String name, realName, avatar, gender, genderName, province, city, district, letter, comment = "", phone;
        public boolean checked;
        public Profile profile;
    }

    public static class Case {
        public String hospital, hospitalDepart, doctor, hospitalTime, doctorAdvice, prescription, medicalReport, description;
    }

    public static class Archives {
        public int id, userId;
        public Case patientCase;
    }

    public static class Record {
        public int id, patientId;
        public long createDate;
        public String hospital, hospitalDepart, description, doctorName, pic;
        transient int daysAgo;
    }

    public static class Group {
        public int id, count;
        public String name;
        public transient int doctorId;
        public transient List<Integer> members = new ArrayList<>();
    }

    public static class Item {
        public int medicineId, amount = 1;
        public boolean agencyMedicine;
    }

    public static class Prescription {
        public int id;
        public transient int doctorId;
        public String name;
        public transient List<Item> items = new ArrayList<>();
    }

    public static class DrugGood {
        public int goodId, count;
        public String name;
    }

    public static class DrugRequest {
        public String id, title, state = "pending";
        public int doctorId, patientId;
        public List<DrugGood> medicineList = new ArrayList<>();
    }

    public static class Version {
        public int client, versionCode, isForceUpdate;
        public String versionName, file, updateMessage;
    }

    /** A prescription sent to a patient (TempResult on the app side). */
    public static class Sent {
        public int id, doctorId, patientId;
        public String name;
        public List<String> medicineList = new ArrayList<>();
    }

    public static class Order {
        public int orderId, doctorId;
        public String orderNo, code, patientName, diagnosis, phone, smsPhone;
        public Map<String, Object> view;
    }

    public static class Assistant {
        public String name, welcome, reply;
    }

    /** Text of a static web page: a title and sections. */
    public static class PageText {
        public String title;
        public List<Section> sections;
    }

    public static class Section {
        public String title, text;
    }

    public static class SeedMessage {
        int doctorId, minutesAgo;
        String type, targetId, senderId, objectName;
        JsonElement content;
        boolean unread;
    }

    // --- seeded data ---
    public List<Dict> gender, doctorTitle, provinces;
    public Map<String, List<Dept>> hospitalDepart = new LinkedHashMap<>();
    public List<String> productType, quickReply;
    public List<Pharmacy> pharmacies;
    public List<Banner> banners;
    public List<Agency> agencies;
    public List<Medicine> medicines;
    public List<Doctor> doctors;
    public List<Patient> patients;
    public List<Archives> cases;
    public List<Record> records;
    public List<Group> groups;
    public List<Prescription> prescriptions;
    public List<DrugRequest> drugRequests;
    public List<Version> versions;
    public Assistant assistant;
    public Map<String, PageText> pages;
    List<SeedMessage> messages;

    // --- built at run time ---
    /** Hospitals by district code (hospital Dicts carry their province, city and district codes). */
    public transient Map<String, List<Dict>> hospitals = new LinkedHashMap<>();
    public transient Map<String, Dict> cities = new LinkedHashMap<>(), districts = new LinkedHashMap<>();
    public transient Map<String, Integer> xTokens = new HashMap<>(), accessTokens = new HashMap<>(), imTokens = new HashMap<>();
    public transient Map<String, String> captchas = new HashMap<>(), smsCodes = new HashMap<>(), lastSms = new HashMap<>();
    public transient Map<String, byte[]> uploads = new HashMap<>();
    public transient Map<String, String> uploadTypes = new HashMap<>();
    public transient List<Sent> sent = new ArrayList<>();
    public transient List<Order> orders = new ArrayList<>();
    transient int nextId = 5000;

    static Store load() {
        Reader r = new InputStreamReader(Store.class.getResourceAsStream("/standin/server/seed.json"), StandardCharsets.UTF_8);
        Store s = SEED_GSON.fromJson(r, Store.class);
        s.init();
        return s;
    }

    private void init() {
        for (Dict p : provinces) {
            p.dictType = "province";
            for (Dict c : p.cities) {
                c.dictType = "city";
                c.provinceCode = p.code;
                cities.put(c.code, c);
                for (Dict d : c.districts) {
                    d.dictType = "district";
                    d.provinceCode = p.code;
                    d.cityCode = c.code;
                    districts.put(d.code, d);
                    List<Dict> list = new ArrayList<>();
                    hospitals.put(d.code, list);
                    for (String h : d.hospitals) {
                        addHospital(d, h);
                    }
                }
            }
        }
        long now = System.currentTimeMillis();
        for (Record rec : records) {
            rec.createDate = now - rec.daysAgo * 86400000L;
        }
        for (Doctor d : doctors) {
            d.password = d.password.toLowerCase();
        }
    }

    Dict addHospital(Dict district, String name) {
        List<Dict> list = hospitals.get(district.code);
        Dict h = new Dict(district.code + String.format("%02d", list.size() + 1), name, "hospital");
        h.provinceCode = district.provinceCode;
        h.cityCode = district.cityCode;
        h.districtCode = district.code;
        list.add(h);
        return h;
    }

    int newId() {
        return ++nextId;
    }

    static <T> T first(List<T> list, java.util.function.Predicate<T> p) {
        for (T t : list) {
            if (p.test(t)) {
                return t;
            }
        }
        return null;
    }

    public Doctor doctor(int id) {
        return first(doctors, d -> d.id == id);
    }

    public Doctor doctorByPhone(String phone) {
        return first(doctors, d -> d.phone.equals(phone));
    }

    public Patient patient(int userId) {
        return first(patients, p -> p.userId == userId);
    }

    public Medicine medicine(int id) {
        return first(medicines, m -> m.id == id);
    }

    public Agency agency(String code) {
        return first(agencies, a -> a.code.equalsIgnoreCase(code));
    }

    public Pharmacy pharmacy(String id) {
        return first(pharmacies, p -> p.pharmacyId.equals(id));
    }

    public DrugRequest drugRequest(String id) {
        return first(drugRequests, r -> r.id.equals(id));
    }

    public List<Patient> patientsOf(int doctorId) {
        List<Patient> list = new ArrayList<>();
        for (Patient p : patients) {
            if (p.doctorId == doctorId) {
                list.add(p);
            }
        }
        list.sort((a, b) -> (a.letter + a.name).compareTo(b.letter + b.name));
        return list;
    }

    /** Derived fields of the user bean, refreshed before a doctor is sent. */
    Doctor refresh(Doctor d) {
        d.qualified = d.quaState == 3;
        d.bind = !d.agencies.isEmpty();
        d.patientCount = patientsOf(d.id).size();
        Pharmacy ph = d.pharmacyId == null ? null : pharmacy(d.pharmacyId);
        d.pharmacyName = ph == null ? null : ph.pharmacyName;
        return d;
    }

    List<Reply> replies(Doctor d) {
        if (d.replies == null) {
            d.replies = new ArrayList<>();
            for (String s : quickReply) {
                Reply r = new Reply();
                r.id = newId();
                r.content = s;
                d.replies.add(r);
            }
        }
        return d.replies;
    }
}
