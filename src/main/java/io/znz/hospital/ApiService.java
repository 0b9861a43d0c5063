package io.znz.hospital;

import com.eunut.http.bean.ResultObject;

import io.znz.hospital.bean.Archives;
import io.znz.hospital.bean.Dict;
import io.znz.hospital.bean.DrugstoreEntity;
import io.znz.hospital.bean.Group;
import io.znz.hospital.bean.Info;
import io.znz.hospital.bean.Medicine;
import io.znz.hospital.bean.OrderEntity;
import io.znz.hospital.bean.Patient;
import io.znz.hospital.bean.Prescription;
import io.znz.hospital.bean.Record;
import io.znz.hospital.bean.TempResult;
import io.znz.hospital.bean.UpVerionEntity;
import io.znz.hospital.bean.User;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The backend's API, called as FinalHttp.with(ApiService.class). Every call is a form POST to
 * Const.SERVER + "rest/ds/app/<method>" answering {code, msg, data}; the doctor is identified by
 * the "x-access-token" header. Methods whose callers read only code and msg return a raw ResultObject.
 */
@SuppressWarnings("rawtypes")
public interface ApiService {

    // ---- account ----

    /** password is the MD5 of the typed password. */
    @FormUrlEncoded
    @POST("rest/ds/app/login")
    Observable<ResultObject<User>> login(@Field("phone") String phone, @Field("password") String password);

    @FormUrlEncoded
    @POST("rest/ds/app/register")
    Observable<ResultObject<User>> register(@Field("phone") String phone, @Field("code") String code,
                                            @Field("password") String password, @Field("imgCode") String imgCode);

    /** Sends the registration SMS code once the picture captcha matches. */
    @FormUrlEncoded
    @POST("rest/ds/app/getCode")
    Observable<ResultObject> getCode(@Field("phone") String phone, @Field("imgCode") String imgCode);

    /** Sends the password-reset SMS code once the picture captcha matches. */
    @FormUrlEncoded
    @POST("rest/ds/app/pwdCode")
    Observable<ResultObject> pwdCode(@Field("phone") String phone, @Field("imgCode") String imgCode);

    @FormUrlEncoded
    @POST("rest/ds/app/forget")
    Observable<ResultObject<String>> forget(@Field("phone") String phone, @Field("code") String code,
                                            @Field("password") String password);

    /** Changes the logged-in doctor's password; data is the new x-access-token. */
    @FormUrlEncoded
    @POST("rest/ds/app/password")
    Observable<ResultObject<String>> password(@Field("code") String code, @Field("password") String password);

    // ---- dictionaries and places ----

    /** Fills the Info fields named by keys (sent as repeated "keys" fields). */
    @FormUrlEncoded
    @POST("rest/ds/app/dict")
    Observable<ResultObject<Info>> dict(@Field("keys") List<String> keys);

    @FormUrlEncoded
    @POST("rest/ds/app/city")
    Observable<ResultObject<List<Dict>>> city(@Field("provinceCode") String provinceCode);

    @FormUrlEncoded
    @POST("rest/ds/app/districts")
    Observable<ResultObject<List<Dict>>> districts(@Field("cityCode") String cityCode);

    @FormUrlEncoded
    @POST("rest/ds/app/hospital")
    Observable<ResultObject<List<Dict>>> hospital(@Field("provinceCode") String provinceCode, @Field("cityCode") String cityCode,
                                                  @Field("districtCode") String districtCode, @Field("keyword") String keyword);

    @FormUrlEncoded
    @POST("rest/ds/app/getPharmacy")
    Observable<ResultObject<List<DrugstoreEntity>>> getPharmacy(@Field("cityCode") String cityCode);

    // ---- the doctor ----

    /** Saves the profile; with certificate pictures and a signature the doctor goes into review. */
    @FormUrlEncoded
    @POST("rest/ds/app/profile")
    Observable<ResultObject<User>> profile(@Field("name") String name, @Field("gender") String gender,
                                           @Field("hospital") String hospital, @Field("hospitalDepart") String hospitalDepart,
                                           @Field("doctorTitle") String doctorTitle, @Field("qcPicture") String qcPicture,
                                           @Field("pharmacyId") String pharmacyId, @Field("provinceCode") String provinceCode,
                                           @Field("cityCode") String cityCode, @Field("districtCode") String districtCode,
                                           @Field("agencyId") String agencyId, @Field("autographUrl") String autographUrl);

    /** Stores the body; data is the server path of the file (e.g. "upload/3.png"). */
    @POST("rest/ds/app/upload")
    Observable<ResultObject<String>> upload(@Body RequestBody body);

    @FormUrlEncoded
    @POST("rest/ds/app/avatar")
    Observable<ResultObject<String>> avatar(@Field("avatar") String avatar);

    /** Keys "t" + day (0-6) + slot (0 morning, 1 afternoon, 2 night). */
    @FormUrlEncoded
    @POST("rest/ds/app/worktime")
    Observable<ResultObject> worktime(@FieldMap Map<String, Boolean> slots);

    /** on: 1 receive praise notices, 0 not. */
    @FormUrlEncoded
    @POST("rest/ds/app/ReceiverPraise")
    Observable<ResultObject<String>> ReceiverPraise(@Field("on") int on);

    @FormUrlEncoded
    @POST("rest/ds/app/upverion")
    Observable<ResultObject<UpVerionEntity>> upverion(@Field("client") int client, @Field("versionCode") int versionCode);

    // ---- patients ----

    @POST("rest/ds/app/patientList")
    Observable<ResultObject<List<Patient>>> patientList();

    @FormUrlEncoded
    @POST("rest/ds/app/patientBaseInfo")
    Observable<ResultObject<Patient>> patientBaseInfo(@Field("userId") int userId);

    @FormUrlEncoded
    @POST("rest/ds/app/comment")
    Observable<ResultObject> comment(@Field("userId") int userId, @Field("remark") String remark);

    @FormUrlEncoded
    @POST("rest/ds/app/caseList")
    Observable<ResultObject<List<Archives>>> caseList(@Field("userId") int userId);

    /** date is yyyyMMdd; the picture fields are comma-separated server paths (null when none). */
    @FormUrlEncoded
    @POST("rest/ds/app/caseAdd")
    Observable<ResultObject> caseAdd(@Field("userId") int userId, @Field("hospital") String hospital,
                                     @Field("department") String department, @Field("doctor") String doctor,
                                     @Field("date") String date, @Field("description") String description,
                                     @Field("doctorPics") String doctorPics, @Field("billPics") String billPics,
                                     @Field("reportPics") String reportPics, @FieldMap Map<String, String> extra);

    @FormUrlEncoded
    @POST("rest/ds/app/recordList")
    Observable<ResultObject<List<Record>>> recordList(@Field("patientId") int patientId);

    @FormUrlEncoded
    @POST("rest/ds/app/recordAdd")
    Observable<ResultObject> recordAdd(@Field("patientId") int patientId, @Field("content") String content,
                                       @Field("pics") String pics);

    // ---- groups ----

    @POST("rest/ds/app/groupList")
    Observable<ResultObject<List<Group>>> groupList();

    @FormUrlEncoded
    @POST("rest/ds/app/groupAdd")
    Observable<ResultObject> groupAdd(@Field("name") String name);

    /** The group's members. */
    @FormUrlEncoded
    @POST("rest/ds/app/groupDetail")
    Observable<ResultObject<List<Patient>>> groupDetail(@Field("groupId") int groupId);

    @FormUrlEncoded
    @POST("rest/ds/app/groupDel")
    Observable<ResultObject> groupDel(@Field("groupId") int groupId);

    @FormUrlEncoded
    @POST("rest/ds/app/groupPatientAdd")
    Observable<ResultObject> groupPatientAdd(@Field("groupId") int groupId, @Field("userId") int userId);

    @FormUrlEncoded
    @POST("rest/ds/app/groupPatientDel")
    Observable<ResultObject> groupPatientDel(@Field("groupId") int groupId, @Field("userId") int userId);

    // ---- medicines ----

    /** Zero-based page of the catalogue; productType "-1" means every type. */
    @FormUrlEncoded
    @POST("rest/ds/app/medicine")
    Observable<ResultObject<List<Medicine>>> medicine(@Field("page") int page, @Field("size") int size,
                                                      @Field("productType") String productType);

    @FormUrlEncoded
    @POST("rest/ds/app/query")
    Observable<ResultObject<List<Medicine>>> query(@Field("page") int page, @Field("size") int size, @Field("name") String name);

    /** Medicines of the agencies the doctor has bound. */
    @FormUrlEncoded
    @POST("rest/ds/app/common")
    Observable<ResultObject<List<Medicine>>> common(@Field("page") int page, @Field("size") int size);

    @FormUrlEncoded
    @POST("rest/ds/app/bindAgency")
    Observable<ResultObject> bindAgency(@Field("code") String code);

    // ---- prescription templates ----

    @POST("rest/ds/app/prescriptionList")
    Observable<ResultObject<List<Prescription>>> prescriptionList();

    @FormUrlEncoded
    @POST("rest/ds/app/prescriptionAdd")
    Observable<ResultObject> prescriptionAdd(@Field("name") String name);

    @FormUrlEncoded
    @POST("rest/ds/app/prescriptionDel")
    Observable<ResultObject> prescriptionDel(@Field("id") int id);

    @FormUrlEncoded
    @POST("rest/ds/app/prescription_updata")
    Observable<ResultObject> prescription_updata(@Field("name") String name, @Field("id") int id);

    /** Adds a medicine to the template (or one more of it). */
    @FormUrlEncoded
    @POST("rest/ds/app/prescriptionEdit")
    Observable<ResultObject> prescriptionEdit(@Field("id") int id, @Field("medicineId") int medicineId,
                                              @Field("common") boolean common);

    /** lockedGood = delisted medicines, stockLessGood = medicines short of stock. */
    @FormUrlEncoded
    @POST("rest/ds/app/prescriptionDetail")
    Observable<ResultObject<Prescription>> prescriptionDetail(@Field("id") int id);

    @FormUrlEncoded
    @POST("rest/ds/app/delMedicine")
    Observable<ResultObject> delMedicine(@Field("id") int id, @Field("medicineId") int medicineId);

    /** medicines: JSON array of {goodsId, agencyMedicine, count}. */
    @FormUrlEncoded
    @POST("rest/ds/app/sendToPatient")
    Observable<ResultObject<TempResult>> sendToPatient(@Field("userId") int userId, @Field("name") String name,
                                                       @Field("medicines") String medicines);

    // ---- pharmacy orders and drug requests ----

    /** goods: URL-encoded JSON {list: [{id, count}]}; sex 0 unknown, 1 male, 2 female; a smsPhone also sends the SMS. */
    @FormUrlEncoded
    @POST("rest/ds/app/createAppOrder")
    Observable<ResultObject<OrderEntity>> createAppOrder(@Field("patientName") String patientName,
                                                         @Field("diagnosis") String diagnosis, @Field("goods") String goods,
                                                         @Field("sex") int sex, @Field("phone") String phone,
                                                         @Field("mz") String mz, @Field("birth") String birth,
                                                         @Field("smsPhone") String smsPhone, @Field("advice") String advice);

    /** sign = MD5(salt + orderId + phone). */
    @FormUrlEncoded
    @POST("rest/ds/app/sendAppOrderSms")
    Observable<ResultObject<String>> sendAppOrderSms(@Field("orderId") int orderId, @Field("phone") String phone,
                                                     @Field("sign") String sign);

    /** Approves a patient's drug request (DrugMessage id). */
    @FormUrlEncoded
    @POST("rest/ds/app/approve")
    Observable<ResultObject> approve(@Field("id") String id);

    @FormUrlEncoded
    @POST("rest/ds/app/reject")
    Observable<ResultObject> reject(@Field("id") String id);

    @FormUrlEncoded
    @POST("rest/ds/app/replyAdd")
    Observable<ResultObject> replyAdd(@Field("content") String content);
}
