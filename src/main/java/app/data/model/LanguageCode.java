/*
 * Maps language codes to constants and back: each constant stores its code, toString returns it,
 * fromCode searches all constants for a case-insensitive match and current() reads the default
 * locale's language on each call. current() maps iw, in and ji to lngHe, lngId and lngYi before
 * the search, and any code without a match, or null, gives lngInsignificant.
 */
package app.data.model;

import java.util.Locale;

/**
 * Two-letter language codes (ISO 639-1) plus the fallback lngInsignificant. toString() gives the
 * code, not the constant name.
 */
public enum LanguageCode {

    /**
     * Fallback for null or unlisted codes.
     */
    lngInsignificant("INT"),

    /**
     * fromCode returns the first constant whose code matches, so a repeated code further down
     * would never be returned; inserting a constant here shifts the ordinal of every later one.
     */
    lngAa("aa"),
    lngAb("ab"),
    lngAe("ae"),
    lngAf("af"),
    lngAk("ak"),
    lngAm("am"),
    lngAn("an"),
    lngAr("ar"),
    lngAs("as"),
    lngAv("av"),
    lngAy("ay"),
    lngAz("az"),
    lngBa("ba"),
    lngBe("be"),
    lngBg("bg"),
    lngBh("bh"),
    lngBi("bi"),
    lngBm("bm"),
    lngBn("bn"),
    lngBo("bo"),
    lngBr("br"),
    lngBs("bs"),
    lngCa("ca"),
    lngCe("ce"),
    lngCh("ch"),
    lngCo("co"),
    lngCr("cr"),
    lngCs("cs"),
    lngCu("cu"),
    lngCv("cv"),
    lngCy("cy"),
    lngDa("da"),
    lngDe("de"),
    lngDv("dv"),
    lngDz("dz"),
    lngEe("ee"),
    lngEl("el"),
    lngEn("en"),
    lngEo("eo"),
    lngEs("es"),
    lngEt("et"),
    lngEu("eu"),
    lngFa("fa"),
    lngFf("ff"),
    lngFi("fi"),
    lngFj("fj"),
    lngFo("fo"),
    lngFr("fr"),
    lngFy("fy"),
    lngGa("ga"),
    lngGd("gd"),
    lngGl("gl"),
    lngGn("gn"),
    lngGu("gu"),
    lngGv("gv"),
    lngHa("ha"),
    lngHe("he"),
    lngHi("hi"),
    lngHo("ho"),
    lngHr("hr"),
    lngHt("ht"),
    lngHu("hu"),
    lngHy("hy"),
    lngHz("hz"),
    lngIa("ia"),
    lngId("id"),
    lngIe("ie"),
    lngIg("ig"),
    lngIi("ii"),
    lngIk("ik"),
    lngIo("io"),
    lngIs("is"),
    lngIt("it"),
    lngIu("iu"),
    lngJa("ja"),
    lngJv("jv"),
    lngKa("ka"),
    lngKg("kg"),
    lngKi("ki"),
    lngKj("kj"),
    lngKk("kk"),
    lngKl("kl"),
    lngKm("km"),
    lngKn("kn"),
    lngKo("ko"),
    lngKr("kr"),
    lngKs("ks"),
    lngKu("ku"),
    lngKv("kv"),
    lngKw("kw"),
    lngKy("ky"),
    lngLa("la"),
    lngLb("lb"),
    lngLg("lg"),
    lngLi("li"),
    lngLn("ln"),
    lngLo("lo"),
    lngLt("lt"),
    lngLu("lu"),
    lngLv("lv"),
    lngMg("mg"),
    lngMh("mh"),
    lngMi("mi"),
    lngMk("mk"),
    lngMl("ml"),
    lngMn("mn"),
    lngMr("mr"),
    lngMs("ms"),
    lngMt("mt"),
    lngMy("my"),
    lngNa("na"),
    lngNb("nb"),
    lngNd("nd"),
    lngNe("ne"),
    lngNg("ng"),
    lngNl("nl"),
    lngNn("nn"),
    lngNo("no"),
    lngNr("nr"),
    lngNv("nv"),
    lngNy("ny"),
    lngOc("oc"),
    lngOj("oj"),
    lngOm("om"),
    lngOr("or"),
    lngOs("os"),
    lngPa("pa"),
    lngPi("pi"),
    lngPl("pl"),
    lngPs("ps"),
    lngPt("pt"),
    lngQu("qu"),
    lngRm("rm"),
    lngRn("rn"),
    lngRo("ro"),
    lngRu("ru"),
    lngRw("rw"),
    lngSa("sa"),
    lngSc("sc"),
    lngSd("sd"),
    lngSe("se"),
    lngSg("sg"),
    lngSi("si"),
    lngSk("sk"),
    lngSl("sl"),
    lngSm("sm"),
    lngSn("sn"),
    lngSo("so"),
    lngSq("sq"),
    lngSr("sr"),
    lngSs("ss"),
    lngSt("st"),
    lngSu("su"),
    lngSv("sv"),
    lngSw("sw"),
    lngTa("ta"),
    lngTe("te"),
    lngTg("tg"),
    lngTh("th"),
    lngTi("ti"),
    lngTk("tk"),
    lngTl("tl"),
    lngTn("tn"),
    lngTo("to"),
    lngTr("tr"),
    lngTs("ts"),
    lngTt("tt"),
    lngTw("tw"),
    lngTy("ty"),
    lngUg("ug"),
    lngUk("uk"),
    lngUr("ur"),
    lngUz("uz"),
    lngVe("ve"),
    lngVi("vi"),
    lngVo("vo"),
    lngWa("wa"),
    lngWo("wo"),
    lngXh("xh"),
    lngYi("yi"),
    lngYo("yo"),
    lngZa("za"),
    lngZh("zh"),
    lngZu("zu");

    private LanguageCode(String code) {
        this.code = code;
    }

    /**
     * Set once by the constructor and never null for the listed constants, as fromCode calls
     * equalsIgnoreCase on it.
     */
    private final String code;

    @Override
    public final String toString() {
        // Returns the code, e.g. "de" for lngDe and "INT" for lngInsignificant, so string
        // concatenation yields the code instead of the constant name.
        return code;
    }

    /** The language of the default locale, as its two-letter code. */
    public static final String getLanguage() {
        // Can be a three-letter code for languages without a two-letter one; current() then finds
        // no constant and returns lngInsignificant.
        return Locale.getDefault().getLanguage();
    }

    /** The constant of the code, case ignored; lngInsignificant for null or an unlisted code. */
    public static final LanguageCode fromCode(String code) {
        if (code != null) {
            // values() returns a fresh copy of the constants on each call, and the search is
            // linear, so one lookup makes up to one comparison per constant.
            for (LanguageCode language : values()) {
                // Case is ignored: "DE" and "de" both give lngDe, and "int" gives
                // lngInsignificant.
                if (language.code.equalsIgnoreCase(code)) return language;
            }
        }
        return lngInsignificant;
    }

    /** The language of the default locale; read on each call. */
    public static final LanguageCode current() {
        String language = getLanguage();
        // These codes are not listed as constants, so without this mapping "iw" would reach
        // fromCode and give lngInsignificant instead of lngHe.
        if ("iw".equals(language)) return lngHe;
        if ("in".equals(language)) return lngId;
        if ("ji".equals(language)) return lngYi;
        return fromCode(language);
    }
}
