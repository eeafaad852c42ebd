/*
 * Enum of country codes in which each constant carries its code string and toString returns that
 * string. fromCode maps a string to a constant by case-insensitive search and falls back to
 * ctyInsignificant for null or unmatched input. current() looks up the country of the JVM default
 * locale and keeps the last answer in two static fields, cachedCountry and cachedCode. Those
 * fields are shared by every caller, and they are recomputed only when the default locale's
 * country no longer matches the cached string.
 */
package app.data.model;

import app.core.StringUtils;
import java.util.Locale;

public enum CountryCode {

    /**
     * Fallback that fromCode returns for null or unmatched input; it is the only constant whose
     * code has three letters.
     */
    ctyInsignificant("INT"),

    ctyAc("AC"),

    ctyAd("AD"),

    ctyAe("AE"),

    ctyAf("AF"),

    ctyAg("AG"),

    ctyAi("AI"),

    ctyAl("AL"),

    ctyAm("AM"),

    ctyAo("AO"),

    ctyAq("AQ"),

    ctyAr("AR"),

    ctyAs("AS"),

    ctyAt("AT"),

    ctyAu("AU"),

    ctyAw("AW"),

    ctyAx("AX"),

    ctyAz("AZ"),

    ctyBa("BA"),

    ctyBb("BB"),

    ctyBd("BD"),

    ctyBe("BE"),

    ctyBf("BF"),

    ctyBg("BG"),

    ctyBh("BH"),

    ctyBi("BI"),

    ctyBj("BJ"),

    ctyBl("BL"),

    ctyBm("BM"),

    ctyBn("BN"),

    ctyBo("BO"),

    ctyBq("BQ"),

    ctyBr("BR"),

    ctyBs("BS"),

    ctyBt("BT"),

    ctyBu("BU"),

    ctyBv("BV"),

    ctyBw("BW"),

    ctyBy("BY"),

    ctyBz("BZ"),

    ctyCa("CA"),

    ctyCc("CC"),

    ctyCd("CD"),

    ctyCe("CE"),

    ctyCf("CF"),

    ctyCg("CG"),

    ctyCh("CH"),

    ctyCi("CI"),

    ctyCk("CK"),

    ctyCl("CL"),

    ctyCm("CM"),

    ctyCn("CN"),

    ctyCo("CO"),

    ctyCp("CP"),

    ctyCr("CR"),

    ctyCu("CU"),

    ctyCv("CV"),

    ctyCw("CW"),

    ctyCx("CX"),

    ctyCy("CY"),

    ctyCz("CZ"),

    ctyDe("DE"),

    ctyDg("DG"),

    ctyDj("DJ"),

    ctyDk("DK"),

    ctyDm("DM"),

    ctyDo("DO"),

    ctyDz("DZ"),

    ctyEa("EA"),

    ctyEc("EC"),

    ctyEe("EE"),

    ctyEg("EG"),

    ctyEh("EH"),

    ctyEr("ER"),

    ctyEs("ES"),

    ctyEt("ET"),

    ctyEu("EU"),

    ctyFi("FI"),

    ctyFj("FJ"),

    ctyFk("FK"),

    ctyFm("FM"),

    ctyFo("FO"),

    ctyFr("FR"),

    ctyFx("FX"),

    ctyGa("GA"),

    ctyGb("GB"),

    ctyGd("GD"),

    ctyGe("GE"),

    ctyGf("GF"),

    ctyGg("GG"),

    ctyGh("GH"),

    ctyGi("GI"),

    ctyGl("GL"),

    ctyGm("GM"),

    ctyGn("GN"),

    ctyGp("GP"),

    ctyGq("GQ"),

    ctyGr("GR"),

    ctyGs("GS"),

    ctyGt("GT"),

    ctyGu("GU"),

    ctyGw("GW"),

    ctyGy("GY"),

    ctyHk("HK"),

    ctyHm("HM"),

    ctyHn("HN"),

    ctyHr("HR"),

    ctyHt("HT"),

    ctyHu("HU"),

    ctyIc("IC"),

    ctyId("ID"),

    ctyIe("IE"),

    ctyIl("IL"),

    ctyIm("IM"),

    ctyIn("IN"),

    ctyIo("IO"),

    ctyIq("IQ"),

    ctyIr("IR"),

    ctyIs("IS"),

    ctyIt("IT"),

    ctyJe("JE"),

    ctyJm("JM"),

    ctyJo("JO"),

    ctyJp("JP"),

    ctyKe("KE"),

    ctyKg("KG"),

    ctyKh("KH"),

    ctyKi("KI"),

    ctyKm("KM"),

    ctyKn("KN"),

    ctyKp("KP"),

    ctyKr("KR"),

    ctyKw("KW"),

    ctyKy("KY"),

    ctyKz("KZ"),

    ctyLa("LA"),

    ctyLb("LB"),

    ctyLc("LC"),

    ctyLi("LI"),

    ctyLk("LK"),

    ctyLr("LR"),

    ctyLs("LS"),

    ctyLt("LT"),

    ctyLu("LU"),

    ctyLv("LV"),

    ctyLy("LY"),

    ctyMa("MA"),

    ctyMc("MC"),

    ctyMd("MD"),

    ctyMe("ME"),

    ctyMf("MF"),

    ctyMg("MG"),

    ctyMh("MH"),

    ctyMk("MK"),

    ctyMl("ML"),

    ctyMm("MM"),

    ctyMn("MN"),

    ctyMo("MO"),

    ctyMp("MP"),

    ctyMq("MQ"),

    ctyMr("MR"),

    ctyMs("MS"),

    ctyMt("MT"),

    ctyMu("MU"),

    ctyMv("MV"),

    ctyMw("MW"),

    ctyMx("MX"),

    ctyMy("MY"),

    ctyMz("MZ"),

    ctyNa("NA"),

    ctyNc("NC"),

    ctyNe("NE"),

    ctyNf("NF"),

    ctyNg("NG"),

    ctyNi("NI"),

    ctyNl("NL"),

    ctyNo("NO"),

    ctyNp("NP"),

    ctyNr("NR"),

    ctyNt("NT"),

    ctyNu("NU"),

    ctyNz("NZ"),

    ctyOm("OM"),

    ctyPa("PA"),

    ctyPe("PE"),

    ctyPf("PF"),

    ctyPg("PG"),

    ctyPh("PH"),

    ctyPk("PK"),

    ctyPl("PL"),

    ctyPm("PM"),

    ctyPn("PN"),

    ctyPr("PR"),

    ctyPs("PS"),

    ctyPt("PT"),

    ctyPw("PW"),

    ctyPy("PY"),

    ctyQa("QA"),

    ctyRe("RE"),

    ctyRo("RO"),

    ctyRs("RS"),

    ctyRu("RU"),

    ctyRw("RW"),

    ctySa("SA"),

    ctySb("SB"),

    ctySc("SC"),

    ctySd("SD"),

    ctySe("SE"),

    ctySg("SG"),

    ctySh("SH"),

    ctySi("SI"),

    ctySj("SJ"),

    ctySk("SK"),

    ctySl("SL"),

    ctySm("SM"),

    ctySn("SN"),

    ctySo("SO"),

    ctySr("SR"),

    ctySs("SS"),

    ctySt("ST"),

    ctySu("SU"),

    ctySv("SV"),

    ctySx("SX"),

    ctySy("SY"),

    ctySz("SZ"),

    ctyTa("TA"),

    ctyTc("TC"),

    ctyTd("TD"),

    ctyTf("TF"),

    ctyTg("TG"),

    ctyTh("TH"),

    ctyTj("TJ"),

    ctyTk("TK"),

    ctyTl("TL"),

    ctyTm("TM"),

    ctyTn("TN"),

    ctyTo("TO"),

    ctyTr("TR"),

    ctyTt("TT"),

    ctyTv("TV"),

    ctyTw("TW"),

    ctyTz("TZ"),

    ctyUa("UA"),

    ctyUg("UG"),

    ctyUm("UM"),

    ctyUs("US"),

    ctyUy("UY"),

    ctyUz("UZ"),

    ctyVa("VA"),

    ctyVc("VC"),

    ctyVe("VE"),

    ctyVg("VG"),

    ctyVi("VI"),

    ctyVn("VN"),

    ctyVu("VU"),

    ctyWf("WF"),

    ctyWs("WS"),

    ctyYe("YE"),

    ctyYt("YT"),

    ctyZa("ZA"),

    ctyZm("ZM"),

    ctyZr("ZR"),

    ctyZw("ZW");

    /**
     * The code is set once here; toString returns it and fromCode matches against it.
     */
    private CountryCode(String code) {
        this.code = code;
    }

    private String code;

    @Override
    public final String toString() {
        return code;
    }

    /**
     * Returns the country of the default locale as reported by Locale.getCountry, so the value
     * follows any later Locale.setDefault call.
     */
    public static final String getCountry2() {
        return Locale.getDefault().getCountry();
    }

    public static final String getCountryDisplayName() {
        // Display name for the default locale's country, taken from the same code that current()
        // resolves.
        return StringUtils.countryDisplayName(getCountry2());
    }

    /**
     * Linear scan over values() comparing with equalsIgnoreCase, so "de" and "DE" both yield
     * ctyDe. The found flag stops the loop at the first match.
     */
    public static final CountryCode fromCode(String code) {
        CountryCode country = ctyInsignificant;
        if (code != null) {
            boolean found = false;
            CountryCode options[] = CountryCode.values();
            // When no constant matches, country keeps its initial ctyInsignificant value.
            for (int i = 0; !found && i < options.length; ++i) {
                if (options[i].code.equalsIgnoreCase(code)) {
                    country = options[i];
                    found = true;
                }
            }
        }
        return country;
    }

    /**
     * Cache pair: the country string from the last lookup and the constant it resolved to.
     */
    private static String cachedCountry = null;
    private static CountryCode cachedCode = null;

    private static final CountryCode detectCurrent() {
        String country = getCountry2();
        // Resolves again when nothing is cached yet or when the default locale's country differs
        // from the cached string, for example after the default locale changes. Otherwise it
        // returns the cached constant without scanning.
        if (cachedCode == null || !StringUtils.equalsSafe(cachedCountry, country)) {
            cachedCountry = country;
            cachedCode = fromCode(cachedCountry);
        }
        return cachedCode;
    }

    public static final CountryCode current() {
        return detectCurrent();
    }
}
