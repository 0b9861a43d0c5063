package io.znz.hospital.ext.message;

import com.eunut.util.GsonUtil;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * A patient's drug request: the request id (answered with approve/reject), a title and the
 * wanted medicines. JSON: {"id":"..","title":"..","medicineList":[{"goodId":1,"name":"..","count":2}]}.
 */
@MessageTag(value = "app:DrugMsg")
public class DrugMessage extends MessageContent {

    private final Body body;

    public DrugMessage(byte[] data) {
        Body b = null;
        try {
            b = GsonUtil.get().fromJson(new String(data, StandardCharsets.UTF_8), Body.class);
        } catch (RuntimeException e) {
            // unreadable content: shown as an empty request
        }
        body = b != null ? b : new Body();
    }

    @Override
    public byte[] encode() {
        return GsonUtil.get().toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    public String getId() {
        return body.id;
    }

    public String getTitle() {
        return body.title;
    }

    public List<Medicine> getMedicineList() {
        return body.medicineList != null ? body.medicineList : Collections.<Medicine>emptyList();
    }

    /**
     * One medicine per line, e.g. "阿莫西林胶囊 ×2".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Medicine m : getMedicineList()) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(m.name).append(" ×").append(m.count);
        }
        return sb.toString();
    }

    private static class Body {
        String id;
        String title;
        List<Medicine> medicineList;
    }

    /**
     * A wanted medicine: goods id (0 when not in the catalogue), name and count.
     */
    public static class Medicine {
        private int goodId;
        private String name;
        private int count;

        public int getGoodId() {
            return goodId;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }
}
