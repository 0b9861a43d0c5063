package io.znz.hospital;

/**
 * The server setting and the web pages built on it. SERVER always ends with "/"; it can be set
 * with the system property "hospital.server".
 */
public class Const {

    public static String SERVER = System.getProperty("hospital.server", "http://127.0.0.1:18080/");

    /** Learning page (home "学术天地" and EyWebActivity's default). */
    public static String YSH_PAHS = SERVER + "web/learning.html";

    /** Page of the web tab. */
    public static String OTHER_PAHS = SERVER + "web/rest.html";

    /** User agreement page. */
    public static String AGREEMENT = SERVER + "web/agreement.html";

    /**
     * Goods detail page; the medicine id is appended by the caller.
     */
    public static String getGoodsInfo() {
        return SERVER + "web/goods.html?id=";
    }

    /**
     * Points page, optionally opened on a sub page named by the web page itself.
     */
    public static String getXueShiUrl(String action) {
        return SERVER + "web/points.html" + (action != null ? "?action=" + action : "");
    }
}
