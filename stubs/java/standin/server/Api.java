/*
 * Stand-in for the app's backend REST API (rest/ds/app/<name>), not the real product's server.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Handler;
import standin.server.StandInServer.Req;
import standin.server.StandInServer.Result;
import standin.server.Store.*;

/**
 * One handler per ApiService method; form field names are the ones ApiService declares.
 * The doctor is identified by the "x-access-token" header.
 */
final class Api {

    /** Salt of the order-SMS signature, the same constant the app's order screen uses. */
    static final String SMS_SIGN_SALT = "YOUR_SMS_SIGN_SALT";

    private final StandInServer srv;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Random random = new Random();

    Api(StandInServer srv) {
        this.srv = srv;
        accounts();
        dicts();
        doctor();
        patients();
        medicines();
        prescriptions();
        orders();
    }

    Object call(String name, Req r) {
        Handler h = routes.get(name);
        check(h != null, "未知接口: " + name);
        return h.handle(r);
    }

    private Store s() {
        return srv.store;
    }

    static Result ok(Object data, String msg) {
        return new Result(StandInServer.SUCCESS, msg, data);
    }

    static void check(boolean ok, String failMsg) {
        if (!ok) {
            throw new Fail(failMsg);
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The trimmed value, or FAIL with the message when it is blank. */
    static String need(String v, String failMsg) {
        check(!blank(v), failMsg);
        return v.trim();
    }

    static String opt(String v) {
        return v == null ? "" : v.trim();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 255));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String phone(String phone) {
        check(phone != null && phone.trim().matches("1\\d{10}"), "手机号码格式不正确");
        return phone.trim();
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : list) {
            if (keep.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    private static <T> T find(List<T> list, Predicate<T> p, String failMsg) {
        T t = Store.first(list, p);
        check(t != null, failMsg);
        return t;
    }

    private static <T> List<T> page(List<T> list, Req r) {
        int size = r.i("size") <= 0 ? 20 : r.i("size"), from = Math.max(0, r.i("page")) * size;
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    Doctor me(Req r) {
        Integer id = s().xTokens.get(r.header("x-access-token"));
        Doctor d = id == null ? null : s().doctor(id);
        check(d != null, "登录已过期，请重新登录");
        return d;
    }

    private Patient myPatient(Doctor d, int userId) {
        Patient p = s().patient(userId);
        check(p != null && p.doctorId == d.id, "患者不存在");
        return p;
    }

    // ---------------------------------------------------------------- accounts

    void issueTokens(Doctor d) {
        String n = d.id + "-" + UUID.randomUUID().toString().replace("-", "");
        d.xAccessToken = "xat-" + n;
        d.accessToken = "at-" + n;
        d.rongCloudToken = "im-" + n;
        s().xTokens.put(d.xAccessToken, d.id);
        s().accessTokens.put(d.accessToken, d.id);
        s().imTokens.put(d.rongCloudToken, d.id);
    }

    private Result sendCode(String phone, String captcha, boolean registered) {
        check((s().doctorByPhone(phone) != null) == registered, registered ? "该手机号未注册" : "该手机号已注册");
        String want = s().captchas.get(phone);
        check(want != null && want.equalsIgnoreCase(opt(captcha)), "图形验证码错误");
        s().captchas.remove(phone);
        String code = String.format("%06d", random.nextInt(1000000));
        s().smsCodes.put(phone, code);
        srv.sms(phone, "您的验证码是" + code + "，10分钟内有效，请勿告诉他人。");
        return ok(null, "验证码已发送");
    }

    private void checkSms(String phone, String code) {
        check(code != null && code.trim().equals(s().smsCodes.get(phone)), "短信验证码错误");
        s().smsCodes.remove(phone);
    }

    private void accounts() {
        routes.put("login", r -> {
            Doctor d = s().doctorByPhone(opt(r.p("phone")));
            check(d != null && d.password.equalsIgnoreCase(opt(r.p("password"))), "手机号或密码错误");
            issueTokens(d);
            return ok(s().refresh(d), "登录成功");
        });
        routes.put("getCode", r -> sendCode(phone(r.p("phone")), r.p("imgCode"), false));
        routes.put("pwdCode", r -> sendCode(phone(r.p("phone")), r.p("imgCode"), true));
        routes.put("register", r -> {
            String phone = phone(r.p("phone")), pwd = need(r.p("password"), "密码不能为空").toLowerCase();
            check(s().doctorByPhone(phone) == null, "该手机号已注册");
            checkSms(phone, r.p("code"));
            Doctor d = new Doctor();
            for (Doctor o : s().doctors) {
                d.id = Math.max(d.id, o.id + 1);
            }
            d.phone = phone;
            d.password = pwd;
            s().doctors.add(d);
            srv.im.system(d.id, "欢迎注册，请完善资料并提交认证。");
            issueTokens(d);
            return ok(s().refresh(d), "注册成功");
        });
        routes.put("forget", r -> {
            String phone = phone(r.p("phone")), pwd = need(r.p("password"), "密码不能为空").toLowerCase();
            Doctor d = s().doctorByPhone(phone);
            check(d != null, "该手机号未注册");
            checkSms(phone, r.p("code"));
            d.password = pwd;
            return ok("密码已重置", "密码已重置");
        });
        routes.put("password", r -> {
            Doctor d = me(r);
            String pwd = need(r.p("password"), "密码不能为空").toLowerCase();
            checkSms(d.phone, r.p("code"));
            d.password = pwd;
            s().xTokens.values().removeIf(id -> id == d.id);
            issueTokens(d);
            return ok(d.xAccessToken, "修改成功");
        });
    }

    // ---------------------------------------------------------------- dictionaries

    private void dicts() {
        routes.put("dict", r -> {
            Map<String, Object> info = new LinkedHashMap<>();
            for (String key : r.all("keys")) {
                Object v;
                switch (key) {
                    case "gender":
                        v = s().gender;
                        break;
                    case "doctorTitle":
                        v = s().doctorTitle;
                        break;
                    case "provinces":
                        v = s().provinces;
                        break;
                    case "hospitalDepart":
                        v = s().hospitalDepart;
                        break;
                    case "productType":
                        v = s().productType;
                        break;
                    case "banner":
                        List<Banner> list = new ArrayList<>();
                        for (Banner b : s().banners) {
                            Banner c = new Banner();
                            c.link = b.link.startsWith("inapp:") ? b.link : srv.abs(b.link);
                            c.pic = b.pic;
                            list.add(c);
                        }
                        v = list;
                        break;
                    case "quickReply":
                        v = s().replies(me(r));
                        break;
                    case "userDetail":
                        v = s().refresh(me(r));
                        break;
                    case "myQRCode":
                        v = srv.abs("web/invite.html?doctor=" + me(r).id);
                        break;
                    default:
                        throw new Fail("未知字典: " + key);
                }
                info.put(key, v);
            }
            return ok(info, "成功");
        });
        routes.put("city", r -> {
            Dict p = Store.first(s().provinces, x -> x.code.equals(r.p("provinceCode")));
            return ok(p == null ? new ArrayList<>() : p.cities, "成功");
        });
        routes.put("districts", r -> {
            Dict c = s().cities.get(r.p("cityCode"));
            return ok(c == null ? new ArrayList<>() : c.districts, "成功");
        });
        routes.put("hospital", r -> {
            String p = r.p("provinceCode"), c = r.p("cityCode"), d = r.p("districtCode"), k = opt(r.p("keyword"));
            List<Dict> out = new ArrayList<>();
            for (List<Dict> list : s().hospitals.values()) {
                out.addAll(filter(list, h -> h.value.contains(k) && (!blank(d) ? d.equals(h.districtCode)
                        : !blank(c) ? c.equals(h.cityCode) : blank(p) || p.equals(h.provinceCode))));
            }
            return ok(out, "成功");
        });
        routes.put("getPharmacy", r -> {
            String city = need(r.p("cityCode"), "请先选择医院所在城市");
            return ok(filter(s().pharmacies, ph -> ph.cityCode.equals(city)), "成功");
        });
        routes.put("replyAdd", r -> {
            Reply reply = new Reply();
            reply.content = need(r.p("content"), "回复内容不能为空");
            reply.id = s().newId();
            s().replies(me(r)).add(reply);
            return ok(reply, "添加成功");
        });
        routes.put("upverion", r -> {
            Version newest = null;
            for (Version v : filter(s().versions, x -> x.client == r.i("client"))) {
                newest = newest == null || v.versionCode > newest.versionCode ? v : newest;
            }
            check(newest != null, "没有版本信息");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("isOpen", newest.versionCode > r.i("versionCode") ? 1 : 0);
            m.put("isForceUpdate", newest.isForceUpdate);
            m.put("versionCode", newest.versionCode);
            m.put("versionName", newest.versionName);
            m.put("downloadUrl", srv.abs("download/" + newest.file + ".apk"));
            m.put("updateMessage", newest.updateMessage);
            return ok(m, "成功");
        });
    }

    // ---------------------------------------------------------------- the doctor's own data

    private void doctor() {
        routes.put("profile", r -> {
            Doctor d = me(r);
            check(d.quaState != 1, "资料审核中，请耐心等待");
            check(d.quaState != 3, "已认证，资料不能修改");
            String name = need(r.p("name"), "真实姓名不能为空");
            Dict gender = find(s().gender, g -> g.code.equalsIgnoreCase(opt(r.p("gender"))), "请选择性别");
            String hospital = need(r.p("hospital"), "请选择医院");
            Dept dept = null;
            for (List<Dept> list : s().hospitalDepart.values()) {
                dept = dept != null ? dept : Store.first(list, x -> x.code.equals(r.p("hospitalDepart")));
            }
            check(dept != null, "请选择科室");
            Dict title = find(s().doctorTitle, t -> t.code.equals(r.p("doctorTitle")), "请选择职称");
            String pharmacyId = r.p("pharmacyId");
            check(blank(pharmacyId) || s().pharmacy(pharmacyId) != null, "药房不存在");
            Agency agency = blank(r.p("agencyId")) ? null : s().agency(r.p("agencyId").replace("R_", "").trim());
            check(blank(r.p("agencyId")) || agency != null, "无效的代理码");
            Dict district = s().districts.get(r.p("districtCode"));
            if (district != null && Store.first(s().hospitals.get(district.code), h -> h.value.equals(hospital)) == null) {
                s().addHospital(district, hospital);
            }
            d.name = name;
            d.gender = gender.code;
            d.hospital = hospital;
            d.hospitalDepart = dept;
            d.doctorTitle = title;
            d.qcPicture = opt(r.p("qcPicture"));
            d.autographUrl = opt(r.p("autographUrl"));
            d.pharmacyId = blank(pharmacyId) ? d.pharmacyId : pharmacyId;
            if (district != null) {
                d.provinceCode = district.provinceCode;
                d.cityCode = district.cityCode;
                d.districtCode = district.code;
            }
            if (agency != null && !d.agencies.contains(agency.code)) {
                d.agencies.add(agency.code);
            }
            boolean review = !d.qcPicture.isEmpty() && !d.autographUrl.isEmpty();
            if (review) {
                d.quaState = 1;
                d.notApproveReason = "";
            }
            return ok(s().refresh(d), review ? "提交成功，等待审核" : "保存成功");
        });
        routes.put("upload", r -> {
            check(r.body != null && r.body.length > 0, "上传内容为空");
            String type = r.contentType == null ? "application/octet-stream" : r.contentType.split(";")[0].trim();
            String ext = type.equals("image/jpeg") ? "jpg" : type.startsWith("image/") ? type.substring(6) : "bin";
            String path = "upload/" + s().newId() + "." + ext;
            s().uploads.put(path, r.body);
            s().uploadTypes.put(path, type);
            return ok(path, "上传成功");
        });
        routes.put("avatar", r -> {
            Doctor d = me(r);
            d.avatar = need(r.p("avatar"), "头像地址为空");
            return ok(d.avatar, "修改成功");
        });
        routes.put("worktime", r -> {
            Doctor d = me(r);
            Map<String, Boolean> slots = new TreeMap<>();
            for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
                if (e.getKey().matches("t[0-6][0-2]")) {
                    slots.put(e.getKey(), Boolean.parseBoolean(e.getValue().get(0)));
                }
            }
            check(!slots.isEmpty(), "出诊时间不能为空");
            d.workTime = StandInServer.GSON.toJson(slots);
            return ok(d.workTime, "保存成功");
        });
        routes.put("ReceiverPraise", r -> {
            Doctor d = me(r);
            d.receivePraise = r.i("on") == 1 ? 1 : 0;
            return ok(d.receivePraise == 1 ? "已开启点赞提醒" : "已关闭点赞提醒", "设置成功");
        });
    }

    // ---------------------------------------------------------------- patients, cases, records, groups

    private Group myGroup(Doctor d, int id) {
        return find(s().groups, g -> g.id == id && g.doctorId == d.id, "分组不存在");
    }

    private List<Patient> members(Group g) {
        List<Patient> list = filter(s().patientsOf(g.doctorId), p -> g.members.contains(p.userId));
        g.count = list.size();
        return list;
    }

    private void patients() {
        routes.put("patientList", r -> ok(s().patientsOf(me(r).id), "成功"));
        routes.put("patientBaseInfo", r -> ok(myPatient(me(r), r.i("userId")), "成功"));
        routes.put("comment", r -> {
            myPatient(me(r), r.i("userId")).comment = opt(r.p("remark"));
            return ok(null, "备注成功");
        });
        routes.put("caseList", r -> {
            Patient p = myPatient(me(r), r.i("userId"));
            List<Archives> list = filter(s().cases, a -> a.userId == p.userId);
            list.sort((a, b) -> b.id - a.id);
            return ok(list, "成功");
        });
        routes.put("caseAdd", r -> {
            Archives a = new Archives();
            a.userId = myPatient(me(r), r.i("userId")).userId;
            a.patientCase = new Case();
            a.patientCase.hospital = need(r.p("hospital"), "医院不能为空");
            a.patientCase.hospitalTime = opt(r.p("date"));
            if (!a.patientCase.hospitalTime.isEmpty()) {
                try {
                    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                    f.setLenient(false);
                    f.parse(a.patientCase.hospitalTime);
                } catch (ParseException e) {
                    throw new Fail("就诊日期格式错误");
                }
            }
            a.id = s().newId();
            a.patientCase.hospitalDepart = r.p("department");
            a.patientCase.doctor = r.p("doctor");
            a.patientCase.description = r.p("description");
            a.patientCase.doctorAdvice = r.p("doctorPics");
            a.patientCase.prescription = r.p("billPics");
            a.patientCase.medicalReport = r.p("reportPics");
            s().cases.add(a);
            return ok(null, "添加成功");
        });
        routes.put("recordList", r -> {
            Patient p = myPatient(me(r), r.i("patientId"));
            List<Store.Record> list = filter(s().records, x -> x.patientId == p.userId);
            list.sort((a, b) -> Long.compare(b.createDate, a.createDate));
            return ok(list, "成功");
        });
        routes.put("recordAdd", r -> {
            Doctor d = me(r);
            Store.Record rec = new Store.Record();
            rec.patientId = myPatient(d, r.i("patientId")).userId;
            check(!blank(r.p("content")) || !blank(r.p("pics")), "诊疗记录不能为空");
            rec.id = s().newId();
            rec.createDate = System.currentTimeMillis();
            rec.hospital = d.hospital;
            rec.hospitalDepart = d.hospitalDepart.name;
            rec.doctorName = d.name;
            rec.description = opt(r.p("content"));
            rec.pic = opt(r.p("pics"));
            s().records.add(rec);
            return ok(null, "添加成功");
        });
        routes.put("groupList", r -> {
            Doctor d = me(r);
            List<Group> list = filter(s().groups, g -> g.doctorId == d.id);
            list.forEach(this::members);
            return ok(list, "成功");
        });
        routes.put("groupAdd", r -> {
            Doctor d = me(r);
            Group g = new Group();
            g.name = need(r.p("name"), "分组名称不能为空");
            check(Store.first(s().groups, x -> x.doctorId == d.id && x.name.equals(g.name)) == null, "分组名称已存在");
            g.id = s().newId();
            g.doctorId = d.id;
            s().groups.add(g);
            return ok(g, "添加成功");
        });
        routes.put("groupDetail", r -> ok(members(myGroup(me(r), r.i("groupId"))), "成功"));
        routes.put("groupDel", r -> {
            s().groups.remove(myGroup(me(r), r.i("groupId")));
            return ok(null, "删除成功");
        });
        routes.put("groupPatientAdd", r -> {
            Doctor d = me(r);
            Group g = myGroup(d, r.i("groupId"));
            Patient p = myPatient(d, r.i("userId"));
            check(!g.members.contains(p.userId), "该患者已在分组中");
            g.members.add(p.userId);
            return ok(null, "添加成功");
        });
        routes.put("groupPatientDel", r -> {
            check(myGroup(me(r), r.i("groupId")).members.remove(Integer.valueOf(r.i("userId"))), "该患者不在分组中");
            return ok(null, "移除成功");
        });
    }

    // ---------------------------------------------------------------- medicines

    /** Listed goods the doctor may use: platform goods and goods of the agencies the doctor has bound. */
    private static boolean usable(Doctor d, Medicine m) {
        return !m.delisted && (m.agency == null || d.agencies.contains(m.agency));
    }

    private void medicines() {
        routes.put("medicine", r -> {
            me(r);
            String type = opt(r.p("productType"));
            return ok(page(filter(s().medicines, m -> !m.delisted && m.agency == null
                    && (type.isEmpty() || "-1".equals(type) || type.equals(m.productType))), r), "成功");
        });
        routes.put("query", r -> {
            Doctor d = me(r);
            String name = opt(r.p("name")).toLowerCase(Locale.ROOT);
            return ok(page(filter(s().medicines, m -> usable(d, m) && (m.name.toLowerCase(Locale.ROOT).contains(name)
                    || m.enterprise.toLowerCase(Locale.ROOT).contains(name))), r), "成功");
        });
        routes.put("common", r -> {
            Doctor d = me(r);
            return ok(page(filter(s().medicines, m -> m.agency != null && usable(d, m)), r), "成功");
        });
        routes.put("bindAgency", r -> {
            Doctor d = me(r);
            Agency a = s().agency(opt(r.p("code")).replace("R_", ""));
            check(a != null, "无效的代理码");
            check(!d.agencies.contains(a.code), "已绑定该代理：" + a.name);
            d.agencies.add(a.code);
            return ok(a, "绑定成功");
        });
    }

    // ---------------------------------------------------------------- prescription templates

    private Prescription myPrescription(Doctor d, int id) {
        return find(s().prescriptions, p -> p.id == id && p.doctorId == d.id, "处方不存在");
    }

    /** The template as the app reads it, with delisted (lockedGood) and short-stock (stockLessGood) goods marked. */
    private Map<String, Object> detail(Prescription p) {
        List<Medicine> medicines = new ArrayList<>(), locked = new ArrayList<>(), lacking = new ArrayList<>();
        for (Item it : p.items) {
            Medicine m = s().medicine(it.medicineId);
            if (m == null) {
                continue;
            }
            Medicine c = Store.SEED_GSON.fromJson(Store.SEED_GSON.toJson(m), Medicine.class);
            c.amount = it.amount;
            c.agencyMedicine = it.agencyMedicine;
            medicines.add(c);
            if (m.delisted || it.amount > m.stock) {
                (m.delisted ? locked : lacking).add(c);
            }
        }
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", p.id);
        v.put("name", p.name);
        v.put("medicines", medicines);
        v.put("lockedGood", locked);
        v.put("stockLessGood", lacking);
        return v;
    }

    private String newName(Doctor d, String name, int except) {
        String n = need(name, "处方名称不能为空");
        check(Store.first(s().prescriptions, p -> p.doctorId == d.id && p.id != except && p.name.equals(n)) == null, "处方名称已存在");
        return n;
    }

    private void prescriptions() {
        routes.put("prescriptionList", r -> {
            Doctor d = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Prescription p : filter(s().prescriptions, x -> x.doctorId == d.id)) {
                list.add(detail(p));
            }
            return ok(list, "成功");
        });
        routes.put("prescriptionAdd", r -> {
            Doctor d = me(r);
            Prescription p = new Prescription();
            p.name = newName(d, r.p("name"), 0);
            p.id = s().newId();
            p.doctorId = d.id;
            s().prescriptions.add(p);
            return ok(detail(p), "添加成功");
        });
        routes.put("prescriptionDel", r -> {
            s().prescriptions.remove(myPrescription(me(r), r.i("id")));
            return ok(null, "删除成功");
        });
        routes.put("prescription_updata", r -> {
            Doctor d = me(r);
            Prescription p = myPrescription(d, r.i("id"));
            p.name = newName(d, r.p("name"), p.id);
            return ok(null, "修改成功");
        });
        routes.put("prescriptionDetail", r -> ok(detail(myPrescription(me(r), r.i("id"))), "成功"));
        routes.put("prescriptionEdit", r -> {
            Doctor d = me(r);
            Prescription p = myPrescription(d, r.i("id"));
            Medicine m = s().medicine(r.i("medicineId"));
            check(m != null && usable(d, m), "药品不存在或已下架");
            Item it = Store.first(p.items, x -> x.medicineId == m.id);
            if (it != null) {
                it.amount = Math.min(99, it.amount + 1);
            } else {
                it = new Item();
                it.medicineId = m.id;
                it.agencyMedicine = "true".equals(r.p("common")) || m.agency != null;
                p.items.add(it);
            }
            return ok(null, "添加成功");
        });
        routes.put("delMedicine", r -> {
            int mid = r.i("medicineId");
            check(myPrescription(me(r), r.i("id")).items.removeIf(it -> it.medicineId == mid), "处方中没有该药品");
            return ok(null, "删除成功");
        });
        routes.put("sendToPatient", r -> {
            Doctor d = me(r);
            Sent sent = new Sent();
            sent.patientId = myPatient(d, r.i("userId")).userId;
            JsonArray goods = json(r.p("medicines")).getAsJsonArray();
            check(goods.size() > 0, "处方中没有药品");
            for (JsonElement e : goods) {
                JsonObject g = e.getAsJsonObject();
                Medicine m = s().medicine(g.get("goodsId").getAsInt());
                check(m != null && usable(d, m), (m == null ? "药品" : m.name) + "已下架");
                sent.medicineList.add(m.name + " " + m.guige + " ×" + (g.has("count") ? Math.max(1, g.get("count").getAsInt()) : 1));
            }
            sent.id = s().newId();
            sent.doctorId = d.id;
            sent.name = "【推荐用药】" + opt(r.p("name"));
            s().sent.add(sent);
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("id", sent.id);
            v.put("name", sent.name);
            v.put("medicineList", sent.medicineList);
            return ok(v, "发送成功");
        });
        routes.put("approve", r -> decide(r, true));
        routes.put("reject", r -> decide(r, false));
    }

    private static JsonElement json(String s) {
        try {
            return new JsonParser().parse(String.valueOf(s));
        } catch (RuntimeException e) {
            throw new Fail("药品数据格式错误");
        }
    }

    /** Approves or rejects a patient's drug request; the patient is told in the chat. */
    private Result decide(Req r, boolean approve) {
        Doctor d = me(r);
        DrugRequest dr = s().drugRequest(opt(r.p("id")));
        check(dr != null && dr.doctorId == d.id, "用药申请不存在");
        check("pending".equals(dr.state), "该用药申请已处理");
        dr.state = approve ? "approved" : "rejected";
        JsonObject text = new JsonObject();
        text.addProperty("content", (approve ? "已通过您的用药申请：" : "已拒绝您的用药申请：") + dr.title);
        srv.im.add(d.id, "PRIVATE", String.valueOf(dr.patientId), String.valueOf(d.id), "RC:TxtMsg", text.toString(),
                System.currentTimeMillis());
        return ok(null, approve ? "通过成功" : "拒绝成功");
    }

    // ---------------------------------------------------------------- pharmacy orders

    private static String decode(String s) {
        try {
            return s == null ? "" : URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private void orders() {
        routes.put("createAppOrder", r -> {
            Doctor d = me(r);
            check(d.quaState == 3, "医生未认证，不能开具处方");
            Order o = new Order();
            o.patientName = need(r.p("patientName"), "患者姓名不能为空");
            o.diagnosis = need(r.p("diagnosis"), "医生诊断不能为空");
            String sms = blank(r.p("smsPhone")) ? null : phone(r.p("smsPhone"));
            String goodsJson = opt(r.p("goods"));
            JsonArray list = json(goodsJson.startsWith("{") ? goodsJson : decode(goodsJson)).getAsJsonObject().getAsJsonArray("list");
            check(list != null && list.size() > 0, "请先选择药品");
            Map<Integer, Integer> counts = new LinkedHashMap<>();
            for (JsonElement e : list) {
                JsonObject g = e.getAsJsonObject();
                counts.merge(g.get("id").getAsInt(), g.has("count") ? Math.max(1, g.get("count").getAsInt()) : 1, Integer::sum);
            }
            List<Map<String, Object>> delisted = new ArrayList<>(), lacking = new ArrayList<>(), goods = new ArrayList<>();
            double total = 0;
            boolean rx = false;
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                Medicine m = s().medicine(e.getKey());
                Map<String, Object> g = new LinkedHashMap<>();
                if (m == null || !usable(d, m) || e.getValue() > m.stock) {
                    g.put("productId", e.getKey());
                    g.put("productName", m == null ? "药品" + e.getKey() : m.name);
                    (m == null || !usable(d, m) ? delisted : lacking).add(g);
                    continue;
                }
                g.put("id", m.id);
                g.put("title", m.name + " " + m.guige);
                g.put("count", e.getValue());
                g.put("prize", money(m.price));
                goods.add(g);
                total += m.price * e.getValue();
                rx |= "chufang".equals(m.medType1Code);
            }
            Map<String, Object> v = new LinkedHashMap<>();
            if (!delisted.isEmpty() || !lacking.isEmpty()) {
                v.put(delisted.isEmpty() ? "stockLessGood" : "errorGoodList", delisted.isEmpty() ? lacking : delisted);
                return ok(v, delisted.isEmpty() ? "部分药品库存不足" : "部分药品已下架");
            }
            // As in the template's detail, both lists come back, here empty.
            v.put("errorGoodList", delisted);
            v.put("stockLessGood", lacking);
            counts.forEach((id, n) -> s().medicine(id).stock -= n);
            o.orderId = s().newId();
            o.doctorId = d.id;
            o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.orderId;
            o.code = srv.abs("web/order.html?no=" + o.orderNo);
            o.phone = r.p("phone");
            Pharmacy ph = d.pharmacyId == null ? null : s().pharmacy(d.pharmacyId);
            int sex = blank(r.p("sex")) ? 0 : r.i("sex");
            v.put("orderId", o.orderId);
            v.put("orderNo", o.orderNo);
            v.put("code", o.code);
            v.put("goods", goods);
            v.put("totalPrize", money(total));
            v.put("isShowDetail", 1);
            v.put("isShowPrice", 1);
            v.put("title", ph == null ? "处方笺" : ph.pharmacyName);
            v.put("pharmacyAddress", ph == null ? "" : ph.address);
            v.put("pharmacyPhone", ph == null ? "" : ph.phone);
            v.put("summary", o.patientName + " " + (sex == 1 ? "男" : sex == 2 ? "女" : "") + " " + opt(r.p("birth"))
                    + "\n诊断：" + o.diagnosis + "\n医生：" + d.name);
            v.put("slogan", "扫描二维码查看处方详情");
            v.put("sort", String.valueOf(counts.size()));
            v.put("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            v.put("bottom", "请凭此处方单到药房取药");
            v.put("res", rx);
            v.put("medicalAdvice", decode(r.p("advice")));
            o.view = v;
            s().orders.add(o);
            return ok(v, sms == null ? "下单成功" : orderSms(d, o, sms));
        });
        routes.put("sendAppOrderSms", r -> {
            Doctor d = me(r);
            Order o = Store.first(s().orders, x -> x.orderId == r.i("orderId") && x.doctorId == d.id);
            String phone = opt(r.p("phone")), msg = o == null ? "订单不存在" : !phone.matches("1\\d{10}") ? "手机号码格式不正确"
                    : !opt(r.p("sign")).equalsIgnoreCase(md5(SMS_SIGN_SALT + o.orderId + phone)) ? "签名校验失败" : null;
            if (msg != null) {
                throw new Fail(msg, msg);
            }
            msg = orderSms(d, o, phone);
            return ok(msg, msg);
        });
    }

    private String orderSms(Doctor d, Order o, String phone) {
        o.smsPhone = phone;
        srv.sms(phone, d.name + "医生为" + o.patientName + "开具了处方（单号" + o.orderNo + "），查看：" + o.code);
        return "短信已发送至" + phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
