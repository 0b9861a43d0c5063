/*
 * Stand-in for the backend's web pages shown in the app's WebViews, not the real product's pages.
 */
package standin.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer.Req;

/**
 * Small HTML pages. Each one calls the app's JS bridge "doSomething" (titleName, showBack, navName,
 * backTouch) when it is there; in a plain browser the calls are skipped.
 */
final class Pages {

    private Pages() {
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String js(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", " ");
    }

    /** A page: the bridge calls set the title (and optionally a top-bar action), and a back link. */
    private static String html(String title, String body, boolean back, String navName, String navAction) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>").append(esc(title))
                .append("</title><style>body{font-family:sans-serif;margin:12px;color:#333}h3{color:#1E88E5}"
                        + "td{padding:4px 8px;border-bottom:1px solid #eee}</style></head><body>")
                .append("<h2 id=\"title\">").append(esc(title)).append("</h2>").append(body);
        if (back) {
            b.append("<p><a id=\"back\" href=\"javascript:goBack()\">返回</a></p>");
        }
        b.append("<script>var app=window.doSomething;")
                .append("function goBack(){if(app){app.backTouch();}else{history.back();}}")
                .append("if(app){app.titleName('").append(js(title)).append("');app.showBack('").append(back).append("');");
        if (navName != null) {
            b.append("app.navName('").append(js(navName)).append("','").append(js(navAction)).append("');");
        }
        return b.append("}</script></body></html>").toString();
    }

    private static String sections(Store.PageText t) {
        StringBuilder b = new StringBuilder();
        for (Store.Section s : t.sections) {
            b.append("<h3>").append(esc(s.title)).append("</h3><p>").append(esc(s.text)).append("</p>");
        }
        return b.toString();
    }

    private static String row(String k, Object v) {
        return "<tr><td>" + esc(k) + "</td><td>" + esc(String.valueOf(v)) + "</td></tr>";
    }

    /** The page at web/<name>, or null when there is none. */
    static String page(StandInServer srv, String name, Req r) {
        Store s = srv.store;
        switch (name) {
            case "learning.html":
                return html(s.pages.get("learning").title, sections(s.pages.get("learning")), true, "我的积分", "mine");
            case "rest.html":
                return html(s.pages.get("rest").title, sections(s.pages.get("rest")), false, null, null);
            case "agreement.html":
                return html(s.pages.get("agreement").title, sections(s.pages.get("agreement")), true, null, null);
            case "points.html": {
                Matcher m = Pattern.compile("accessToken=([^&\\s]+)").matcher(String.valueOf(r.header("User-Agent")));
                Integer id = m.find() ? s.accessTokens.get(m.group(1)) : null;
                Store.Doctor d = id == null ? null : s.doctor(id);
                String mine = d == null ? "<p>请在App内登录后查看积分。</p>"
                        : "<p id=\"points\">" + esc(d.name) + "医生，您当前积分：<b>" + d.integral + "</b></p>";
                Store.PageText t = s.pages.get("points");
                return html("mine".equals(r.p("action")) ? "我的积分" : t.title, mine + sections(t), true, null, null);
            }
            case "goods.html": {
                Store.Medicine md = r.p("id") == null || !r.p("id").matches("\\d{1,9}") ? null : s.medicine(Integer.parseInt(r.p("id")));
                if (md == null) {
                    return html("药品详情", "<p>药品不存在</p>", true, null, null);
                }
                String body = "<img src=\"" + esc(srv.abs(md.pic)) + "\" width=\"96\"><table>" + row("名称", md.name)
                        + row("规格", md.guige) + row("生产企业", md.enterprise) + row("类别", md.productType)
                        + row("处方类型", "chufang".equals(md.medType1Code) ? "处方药(RX)" : "非处方药(OTC)")
                        + row("价格", md.showPrice) + row("库存", md.delisted ? "已下架" : md.stock > 0 ? md.stock : "缺货")
                        + "</table><p>" + esc(md.description) + "</p>";
                return html(md.name, body, true, null, null);
            }
            case "order.html": {
                for (Store.Order o : s.orders) {
                    if (o.orderNo.equals(r.p("no"))) {
                        StringBuilder b = new StringBuilder("<table>").append(row("单号", o.orderNo)).append(row("患者", o.patientName))
                                .append(row("诊断", o.diagnosis));
                        for (Object g : (java.util.List<?>) o.view.get("goods")) {
                            java.util.Map<?, ?> gm = (java.util.Map<?, ?>) g;
                            b.append(row(String.valueOf(gm.get("title")), "×" + gm.get("count") + "  ¥" + gm.get("prize")));
                        }
                        b.append(row("合计", "¥" + o.view.get("totalPrize"))).append(row("医嘱", o.view.get("medicalAdvice")))
                                .append("</table>");
                        return html("处方单", b.toString(), true, null, null);
                    }
                }
                return html("处方单", "<p>处方单不存在</p>", true, null, null);
            }
            case "invite.html": {
                Store.Doctor d = r.p("doctor") == null || !r.p("doctor").matches("\\d{1,9}") ? null : s.doctor(Integer.parseInt(r.p("doctor")));
                if (d == null) {
                    return html("邀请", "<p>医生不存在</p>", false, null, null);
                }
                return html(d.name + "医生", "<table>" + row("医院", d.hospital) + row("科室", d.hospitalDepart.name)
                        + row("职称", d.doctorTitle.value) + "</table><p>扫码关注后即可向医生咨询。</p>", false, null, null);
            }
            default:
                return null;
        }
    }
}
