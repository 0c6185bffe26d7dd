/* Data of the stand-in backend (see StubServer), written for this project: the seeded items
 * (menus, adverts, notices, articles, apps, config, one user) and the per-user state, all in memory. */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final int LOGIN_CREDIT = 5;
    static final int READ_CREDIT = 2;
    static final int SHARE_CREDIT = 3;

    static final class Article {
        String id, typeId, typeName, title, author, createdTime, descr;
        int pv, imgType;
        List<String> imgs = new ArrayList<>();   // server paths, "/img/…"
    }

    static final class Menu {
        int menuType;        // 1 home tabs / More, 2 home header grid, 0 application list
        String name, articleType, url, pic;
        int type;            // 1 category, 3 home page, 4 single article, other web link
    }

    static final class Adv {
        int advType;         // 1 splash, 3 home banner
        String pic, title, url, toId;
        int type;            // 2 category, 3 article, other web link
    }

    static final class Notice {
        String id, title, content, createdTime;
        int isSend;
        Set<String> readBy = new HashSet<>();   // device tokens that closed the popup
    }

    static final class Credit {
        long time;           // epoch seconds
        int type, amount;    // type 1 login, 2 read, 3 share
    }

    static final class History {
        String id, articleId;
        long time;
    }

    static final class User {
        int id;
        String mobile, password, nickname, headimg = "";   // headimg: server path or ""
        String loginCreditDay = "";
        List<Credit> credits = new ArrayList<>();          // newest first
        Set<String> likes = new HashSet<>();
        List<String> collects = new ArrayList<>();         // article ids, newest first
        List<History> history = new ArrayList<>();         // newest first
        Set<String> readCredited = new HashSet<>(), shareCredited = new HashSet<>();
    }

    static final class Upload {
        String name, type;
        byte[] bytes;
    }

    final List<Article> articles = new ArrayList<>();
    final List<Menu> menus = new ArrayList<>();
    final List<Adv> advs = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, String> config = new LinkedHashMap<>();
    final Map<String, User> usersByMobile = new HashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();   // last code issued per mobile
    final Map<String, String> liveCodes = new HashMap<>();   // codes not used yet
    final Map<String, Upload> uploads = new HashMap<>();     // path -> file
    String androidVersion = "2", androidName = "1.1";
    int nextUserId = 1, nextHistoryId = 1, nextUpload = 1;

    Store() {
        String[] titles = {
                "六横大桥主体工程顺利合龙", "六横港区新航线正式开通", "六横镇举办海鲜美食节", "六横大桥通车时间公布",
                "六横渔民喜迎开渔季", "台风过境 六横全力做好防御", "六横中学新校区投入使用", "六横举行迎新春长跑比赛",
                "六横海岛旅游持续升温", "六横新建公园对外开放", "六横镇召开安全生产会议", "六横文化礼堂开展非遗展示",
                "六横公交线路调整公告", "六横至沈家门客船时刻表", "六横医院开通网上预约挂号", "六横供电检修停电通知",
                "六横自来水管网改造通知", "六横便民服务中心办事指南", "六横垃圾分类投放指南", "六横公交卡办理流程",
                "六横社保缴费指南", "六横居民医保参保须知", "六横驾驶证换证服务指南"};
        for (int i = 0; i < titles.length; i++) {
            Article a = new Article();
            int n = i + 1;
            boolean news = n <= 12;
            a.id = String.valueOf(n);
            a.typeId = news ? "1" : "2";
            a.typeName = news ? "六横新闻" : "便民服务";
            a.author = news ? "六横发布" : "六横便民";
            a.title = titles[i];
            a.descr = titles[i] + "，详情请点击查看。";
            // article 1 is the newest: one day older per id, from 2024-06-30 09:00
            a.createdTime = String.format("2024-06-%02d 09:00", 31 - n);
            a.pv = 100 + n * 7;
            a.imgType = n % 3 == 1 ? 2 : n % 3 == 2 ? 3 : 1;
            int count = a.imgType == 2 ? 1 : a.imgType == 3 ? 3 : 0;
            for (int k = 1; k <= count; k++) a.imgs.add("/img/article_" + n + "_" + k + ".png");
            articles.add(a);
        }

        menu(1, "推荐", 3, "0", "");
        menu(1, "热点", 3, "1", "");
        menu(1, "便民服务", 1, "2", "");
        menu(1, "办事指南", 4, "18", "");
        menu(1, "六横官网", 5, "", "/page/liuheng.html");
        menu(2, "六横新闻", 1, "1", "");
        menu(2, "便民服务", 1, "2", "");
        menu(2, "办事指南", 4, "18", "");
        menu(2, "公交查询", 5, "", "/page/bus.html");
        menu(0, "公交查询", 5, "", "/page/bus.html").pic = "/img/app_bus.png";
        menu(0, "便民资讯", 1, "2", "").pic = "/img/app_news.png";
        menu(0, "办事指南", 4, "18", "").pic = "/img/app_guide.png";

        adv(3, "/img/adv1.png", "六横大桥主体工程顺利合龙", 3, "1", "");
        adv(3, "/img/adv2.png", "便民服务", 2, "2", "");
        adv(3, "/img/adv3.png", "六横官网", 5, "", "/page/liuheng.html");
        adv(1, "/img/splash1.png", "六横港区新航线正式开通", 3, "2", "");

        notice("1", "关于六横大桥限时通行的通知", 1, "2024-06-28 08:00",
                "<p>六横大桥施工期间，每日 9:00-11:00 限时通行，请各位居民合理安排出行。</p>");
        notice("2", "六横便民服务中心端午节放假安排", 0, "2024-06-06 10:00",
                "<p>6月10日放假一天，6月11日正常上班。</p>");

        config.put("logo", "/img/logo.png");
        config.put("kf_tel", "0580-6081234");
        config.put("ptjs", "阿拉六横是六横本地的资讯和便民服务平台，提供新闻、公告、办事指南等内容。");
        config.put("gylh", "<p>六横岛位于舟山群岛南部，是舟山第三大岛。</p>");
        config.put("fwtl", "<p>服务条款：使用本应用即表示同意遵守相关规定。</p>");
        config.put("ystl", "<p>隐私政策：我们只收集提供服务所需的信息。</p>");
        config.put("bqxx", "Copyright © 2024 阿拉六横");

        User u = new User();
        u.id = nextUserId++;
        u.mobile = "13800000000";
        u.password = "123456";
        u.nickname = "六横用户";
        usersByMobile.put(u.mobile, u);
    }

    Article article(String id) {
        for (Article a : articles) if (a.id.equals(id)) return a;
        return null;
    }

    Notice notice(String id) {
        for (Notice n : notices) if (n.id.equals(id)) return n;
        return null;
    }

    private Menu menu(int menuType, String name, int type, String articleType, String url) {
        Menu m = new Menu();
        m.menuType = menuType;
        m.name = name;
        m.type = type;
        m.articleType = articleType;
        m.url = url;
        menus.add(m);
        return m;
    }

    private void adv(int advType, String pic, String title, int type, String toId, String url) {
        Adv a = new Adv();
        a.advType = advType;
        a.pic = pic;
        a.title = title;
        a.type = type;
        a.toId = toId;
        a.url = url;
        advs.add(a);
    }

    private void notice(String id, String title, int isSend, String time, String content) {
        Notice n = new Notice();
        n.id = id;
        n.title = title;
        n.isSend = isSend;
        n.createdTime = time;
        n.content = content;
        notices.add(n);
    }
}
