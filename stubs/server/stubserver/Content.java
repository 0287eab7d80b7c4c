// Stand-in stub server for tests and the start: the content API ("device services") and search,
// computed from the data set in stubs/data/news.json.
package stubserver;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Content {

    static final class Item {
        String id, type, source, title, brief = "", body = "", credit = "", publication;
        Instant time;
        String url, webUrl;
        boolean photo;              // has a large photo-service image
        int section;                // home section
        final List<Item> children = new ArrayList<>();
        final List<Integer> sections = new ArrayList<>();
    }

    final String base;              // e.g. http://localhost:18080
    final int market;
    final Map<String, Object> profile;
    final List<Object> profiles;    // content profiles that publish these sections
    final List<Map<String, Object>> sections = new ArrayList<>();
    final Map<String, Item> byId = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    Content(String json, String base) {
        this.base = base;
        Map<String, Object> d = (Map<String, Object>) Json.parse(json);
        market = num(d.get("market"));
        profile = (Map<String, Object>) d.get("profile");
        profiles = (List<Object>) d.get("profiles");
        // Every time below is counted back from the data file's fixed "now", not from the clock,
        // so the same items come out with the same times and order on every run.
        Instant now = Instant.parse((String) d.get("now"));
        String pub = (String) d.get("publication");
        int seq = 0;
        for (Object o : (List<Object>) d.get("sections")) {
            Map<String, Object> s = (Map<String, Object>) o;
            // Every section is served with Hidden false and an AdZone of "stub" plus its path,
            // whatever the data file says.
            sections.add(Json.obj("Id", num(s.get("Id")), "Sequence", seq++, "Name", s.get("Name"),
                "Hidden", false, "Path", s.get("Path"), "AdZone", "stub" + s.get("Path"),
                "MarketId", market, "ParentId", s.containsKey("ParentId") ? num(s.get("ParentId")) : -1,
                "ChildCount", 0));
        }
        for (Map<String, Object> s : sections)
            for (Map<String, Object> c : sections)
                if (c.get("ParentId").equals(s.get("Id"))) s.put("ChildCount", (Integer) s.get("ChildCount") + 1);

        List<String> writers = (List<String>) d.get("writers");
        List<String> shooters = (List<String>) d.get("photographers");
        List<String> paras = (List<String>) d.get("paragraphs");

        // Articles and blog posts, some with photos as children.
        int feedNo = 0;
        for (Object o : (List<Object>) d.get("feeds")) {
            Map<String, Object> f = (Map<String, Object>) o;
            int sec = num(f.get("section")), idBase = num(f.get("idBase")), count = num(f.get("count"));
            int blogEvery = num(f.get("blogEvery")), photosEvery = num(f.get("photosEvery"));
            List<String> subj = (List<String>) f.get("subjects"), ev = (List<String>) f.get("events");
            String secName = sectionName(sec);
            for (int i = 0; i < count; i++) {
                String s = subj.get(i % subj.size()), e = ev.get((i + i / subj.size()) % ev.size());
                boolean blog = i % blogEvery == blogEvery - 1;
                Item it = item(String.valueOf(idBase + i + 1), blog ? "BlogPost" : "Article", "story", pub, sec);
                it.title = s + " " + e;
                it.credit = writers.get((i + feedNo) % writers.size());
                it.time = now.minusSeconds(60L * (i * 95 + feedNo * 7 + 5));
                it.brief = s + " " + e + ". " + secName + " report by " + it.credit + ".";
                StringBuilder b = new StringBuilder();
                for (String p : paras)
                    b.append("<p>").append(p.replace("{subject}", s).replace("{subject_lc}", s.toLowerCase(Locale.US))
                        .replace("{event}", e).replace("{writer}", it.credit).replace("{section}", secName)
                        .replace("{section_lc}", secName.toLowerCase(Locale.US))
                        .replace("{day}", it.time.atZone(java.time.ZoneOffset.UTC).getDayOfWeek()
                            .getDisplayName(java.time.format.TextStyle.FULL, Locale.US))).append("</p>");
                it.body = b.toString();
                if (!blog && i % photosEvery == 0)
                    for (int k = 1; k <= 3; k++)
                        it.children.add(photo(it, k, "Scene from the story, view " + k, shooters.get(k % shooters.size()), pub));
                list(it, sec);
            }
            feedNo++;
        }

        // Columnists with their columns; the columns are also listed in the first sibling ("Latest").
        int cNo = 0;
        for (Object o : (List<Object>) d.get("columnists")) {
            Map<String, Object> c = (Map<String, Object>) o;
            int sec = num(c.get("section"));
            String name = (String) c.get("name");
            Item col = item((String) c.get("id"), "Columnist", "story", pub, sec);
            col.title = name;
            col.brief = (String) c.get("bio");
            col.body = "<p>" + c.get("bio") + "</p>";
            col.credit = name;
            col.time = now.minusSeconds(60L * (250 + cNo * 30));
            list(col, sec);
            for (Object a : (List<Object>) c.get("alsoIn")) list(col, num(a));
            int latest = firstChildSection(parentOf(sec));
            List<String> topics = (List<String>) c.get("topics");
            for (int i = 0; i < num(c.get("columns")); i++) {
                Item it = item(col.id + String.format("%02d", i + 1), "Column", "story", pub, sec);
                String t = topics.get(i % topics.size());
                it.title = i < topics.size() ? t : t + ", revisited";
                it.credit = name;
                it.time = now.minusSeconds(3600L * (i * 26 + cNo * 5 + 3));
                it.brief = "A column by " + name + ": " + it.title.toLowerCase(Locale.US) + ".";
                it.body = "<p>" + it.title + ". " + c.get("bio") + "</p><p>This week " + name
                    + " looks at " + t.toLowerCase(Locale.US) + " and what it says about all of us.</p>";
                col.children.add(it);
                if (latest > 0) list(it, latest);
            }
            cNo++;
        }

        // Photo galleries with captioned photos.
        int gNo = 0;
        for (Object o : (List<Object>) d.get("galleries")) {
            Map<String, Object> g = (Map<String, Object>) o;
            List<Object> secs = (List<Object>) g.get("sections");
            Item gal = item((String) g.get("id"), "Gallery", "photogallery", pub, num(secs.get(0)));
            gal.title = (String) g.get("title");
            gal.brief = gal.title + ": photos from " + sectionName(gal.section) + ".";
            gal.credit = pub + " staff";
            gal.time = now.minusSeconds(3600L * (gNo * 9 + 2));
            List<String> caps = (List<String>) g.get("captions");
            for (int k = 1; k <= num(g.get("photos")); k++)
                gal.children.add(photo(gal, k, caps.get((k - 1) % caps.size()), shooters.get(k % shooters.size()), pub));
            for (Object s : secs) list(gal, num(s));
            gNo++;
        }

        // Videos (some embedded) and video playlists.
        Map<String, Object> v = (Map<String, Object>) d.get("videos");
        int vsec = num(v.get("section")), vBase = num(v.get("idBase"));
        List<String> vt = (List<String>) v.get("titles");
        Map<String, Object> emb = (Map<String, Object>) v.get("embedded");
        List<Item> videos = new ArrayList<>();
        for (int i = 0; i < num(v.get("count")); i++) {
            String embPub = (String) emb.get(String.valueOf(i));
            Item it = item(String.valueOf(vBase + i + 1), "Video", embPub != null ? "embeddedvideo" : "premiumvideo",
                embPub != null ? embPub : pub, vsec);
            it.title = vt.get(i % vt.size()) + (i < vt.size() ? "" : " (extended)");
            it.brief = "Video: " + it.title + ".";
            it.credit = pub + " video";
            it.time = now.minusSeconds(60L * (i * 70 + 11));
            it.url = embPub != null ? base + "/embed/" + it.id + ".html" : base + "/video/" + it.id + ".mp4";
            videos.add(it);
            list(it, vsec);
        }
        for (Object o : (List<Object>) v.get("galleries")) {
            Map<String, Object> g = (Map<String, Object>) o;
            Item gal = item((String) g.get("id"), "Gallery", "premiumvideoplaylist", pub, vsec);
            gal.title = (String) g.get("title");
            gal.brief = (String) g.get("brief");
            gal.time = now.minusSeconds(60L * 30);
            for (Object n : (List<Object>) g.get("videos")) gal.children.add(videos.get(num(n)));
            list(gal, vsec);
        }
    }

    static int num(Object o) { return ((Number) o).intValue(); }

    private Item item(String id, String type, String source, String pub, int sec) {
        Item it = new Item();
        it.id = id; it.type = type; it.source = source; it.publication = pub; it.section = sec;
        it.webUrl = base + "/web/" + id + ".html";
        if (it.url == null) it.url = it.webUrl;
        if (byId.put(id, it) != null) throw new IllegalStateException("duplicate id " + id);
        return it;
    }

    private Item photo(Item parent, int k, String caption, String by, String pub) {
        Item p = item(parent.id + String.format("%02d", k), "Image", "photo", pub, parent.section);
        p.title = parent.title + " (" + k + ")";
        p.brief = caption;
        p.credit = by + " / " + pub;
        p.time = parent.time.minusSeconds(k);
        p.photo = true;
        return p;
    }

    private void list(Item it, int sec) { if (!it.sections.contains(sec)) it.sections.add(sec); }

    String sectionName(int id) {
        for (Map<String, Object> s : sections) if (num(s.get("Id")) == id) return (String) s.get("Name");
        return null;
    }

    int parentOf(int id) {
        for (Map<String, Object> s : sections) if (num(s.get("Id")) == id) return num(s.get("ParentId"));
        return -1;
    }

    private int firstChildSection(int parent) {
        for (Map<String, Object> s : sections) if (num(s.get("ParentId")) == parent && parent > 0) return num(s.get("Id"));
        return -1;
    }

    /** Items listed in a section or, when it lists none, in its subsections; newest first. */
    List<Item> inSection(int sec, boolean withSubsections) {
        LinkedHashSet<Item> out = new LinkedHashSet<>();
        for (Item it : byId.values()) if (it.sections.contains(sec)) out.add(it);
        if (out.isEmpty() || withSubsections)
            for (Item it : byId.values())
                for (int s : it.sections) if (parentOf(s) == sec) out.add(it);
        List<Item> l = new ArrayList<>(out);
        l.sort(Comparator.comparing((Item i) -> i.time).reversed());
        return l;
    }

    /** A comma list of types matches an item's Type or SourceType, ignoring case; empty matches all. */
    static boolean matches(Item it, String types) {
        if (types == null || types.trim().isEmpty()) return true;
        for (String t : types.split(","))
            if (t.trim().equalsIgnoreCase(it.type) || t.trim().equalsIgnoreCase(it.source)) return true;
        return false;
    }

    static List<Item> filter(List<Item> in, String types) {
        List<Item> out = new ArrayList<>();
        for (Item it : in) if (matches(it, types)) out.add(it);
        return out;
    }

    static <T> List<T> page(List<T> l, int page, int count) {
        int from = Math.max(0, page) * Math.max(0, count);
        if (from >= l.size() || count <= 0) return new ArrayList<>();
        return l.subList(from, Math.min(l.size(), from + count));
    }

    String img(int w, int h, String name) { return base + "/img/" + w + "x" + h + "/" + name + ".png"; }

    /**
     * The item in the content API's shape; children are embedded when childItems is not null,
     * numbered from firstChild, their place in the whole list of children.
     */
    Map<String, Object> itemJson(Item it, int seq, boolean minimal, List<Item> childItems, int childTotal, int firstChild) {
        List<Object> meta = new ArrayList<>();
        meta(meta, "SourceType", it.source);
        meta(meta, "Publication", it.publication);
        meta(meta, "CreateTime", it.time.toString());
        // LastModifiedTime always equals CreateTime and SubscriptionType is always free, so no
        // item ever reads as edited or paid.
        meta(meta, "LastModifiedTime", it.time.toString());
        meta(meta, "Url", it.url);
        meta(meta, "WebUrl", it.webUrl);
        meta(meta, "SubscriptionType", "free");
        // Every image URL points back at this server's /img route, which answers with one solid
        // colour at the size in the path, e.g. 100x100 for this thumbnail.
        meta(meta, "ThumbnailUrl", img(100, 100, it.id));
        if (!it.type.equals("Column")) meta(meta, "AlternateThumbnailUrl", img(600, 400, it.id));
        if (it.photo) meta(meta, "PhotoServiceImageUrl", img(800, 600, it.id));
        if (!minimal && !it.body.isEmpty()) meta(meta, "Body", it.body);
        Map<String, Object> m = Json.obj("Id", it.id, "Type", it.type,
            "MimeType", it.type.equals("Image") ? "image/png" : it.type.equals("Video") ? "video/mp4" : "text/html",
            "Sequence", seq, "Title", it.title, "Description", it.brief, "Credit", it.credit,
            "DisplayTime", it.time.toString(),
            "Section", Json.obj("Id", it.section, "Name", sectionName(it.section), "ProductAffiliateCode", ""),
            "MetaData", meta);
        if (childItems != null) {
            List<Object> kids = new ArrayList<>();
            int k = firstChild;
            for (Item c : childItems) kids.add(itemJson(c, k++, minimal, null, 0, 0));
            m.put("ChildContent", Json.obj("TotalCount", childTotal, "Items", kids));
        }
        return m;
    }

    private static void meta(List<Object> meta, String key, String value) {
        if (value != null) meta.add(Json.obj("Key", key, "Value", value));
    }

    /** A page of items as a content collection; children embedded when embed is set. */
    Map<String, Object> collection(List<Item> all, int page, int count, boolean minimal, boolean embed,
                                   String childTypes, boolean allChildren) {
        List<Object> items = new ArrayList<>();
        int seq = page * count; // position in the whole list, so later pages sort after earlier ones
        for (Item it : page(all, page, count)) {
            List<Item> kids = filter(it.children, childTypes);
            boolean has = embed && !kids.isEmpty();
            items.add(itemJson(it, seq++, minimal, has ? (allChildren ? kids : page(kids, 0, count)) : null, kids.size(), 0));
        }
        return Json.obj("Layout", "List", "Index", page, "Timestamped", true, "TotalCount", all.size(), "Items", items);
    }

    // ---- search ----

    static boolean hasWords(String text, String[] words) {
        String t = text.toLowerCase(Locale.US);
        for (String w : words) if (!w.isEmpty() && !t.contains(w.toLowerCase(Locale.US))) return false;
        return true;
    }

    List<Object> searchArticles(String[] words) {
        List<Item> hits = new ArrayList<>();
        for (Item it : byId.values())
            if ((it.type.equals("Article") || it.type.equals("BlogPost")) && hasWords(it.title + " " + it.brief + " " + it.body, words))
                hits.add(it);
        hits.sort(Comparator.comparing((Item i) -> i.time).reversed());
        List<Object> out = new ArrayList<>();
        // At most the 50 newest hits are returned; this method takes no page or count, so later
        // results cannot be reached.
        for (Item it : page(hits, 0, 50)) {
            boolean blog = it.type.equals("BlogPost");
            String t = it.time.toString();
            Map<String, Object> m = Json.obj("uuid", it.id, "title", it.title, "body", it.body, "url", it.url,
                "brief", it.brief, "credit", it.credit, "type", blog ? "blogpost" : "article",
                "created_on", t, "last_modified", t, "pub_date", t,
                "thumbnail_width", 100, "thumbnail_height", 100, "thumbnail", img(100, 100, it.id),
                "lead_thumbnail_width", 600, "lead_thumbnail_height", 400, "lead_thumbnail", img(600, 400, it.id),
                "num_photos", it.children.size());
            if (blog) {
                String sec = sectionName(it.section);
                // The blog is made up from the post's section, e.g. blog-12 for section 12; its
                // web page is answered with the id as title and an empty body, since no item has
                // that id.
                m.put("blog", Json.obj("uuid", "blog-" + it.section, "name", sec + " Blog",
                    "url", base + "/web/blog-" + it.section + ".html", "tagline", "Notes from the " + sec + " desk", "type", "blog"));
            }
            out.add(m);
        }
        return out;
    }

    List<Object> searchPhotos(String[] words) {
        List<Object> out = new ArrayList<>();
        for (Item it : byId.values()) {
            if (!it.type.equals("Image") || !hasWords(it.title + " " + it.brief + " " + it.credit, words)) continue;
            // Photos stop at 50 and come in the order they were built, not newest first as
            // articles do.
            if (out.size() == 50) break;
            String t = it.time.toString();
            out.add(Json.obj("thumbnail", img(100, 100, it.id), "uuid", it.id, "slug", "photo-" + it.id,
                "title", it.title, "body", it.brief, "url", it.webUrl, "brief", it.brief, "credit", it.credit,
                "created_on", t, "type", "photo", "pub_date", t, "file_url", img(800, 600, it.id)));
        }
        return out;
    }
}
