/*
 * Parses an XML document of contacts into Contact objects, one per child of the root, and drops
 * contacts that carry no data. Each Contact builds all of its sections from the same node. The
 * sections read header and footer text through ContactSection and their fields through
 * XmlNode.textOf, the email, URL and phone fields from nested "Email", "URL" and "Telefon"
 * elements. Emptiness is worked out bottom-up: hasText for strings, null checks for URIs and
 * hasAnyField for addresses, all combined in Contact.isEmpty. The stream constructor closes its
 * stream after parsing, even when parsing throws.
 */
package app.data.model;

import android.content.Context;

import app.core.StringUtils;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class ContactRecord {
  private final List<Contact> contacts;

  /**
   * isEmpty is true only when the header, the footer and the subclass's values all lack text.
   */
  private abstract static class ContactSection {
    private final String headerText;
    private final String footerText;
    /**
     * The header and footer tags are read directly from the contact node, not from the nested
     * section element.
     */
    private ContactSection(XmlParser.XmlNode parent, String head, String foot) {
      headerText = XmlParser.XmlNode.textOf(parent, head);
      footerText = XmlParser.XmlNode.textOf(parent, foot);
    }
    public String getFooter() {
      return footerText;
    }
    public String getHeader() {
      return headerText;
    }
    protected abstract boolean hasValues();
    /**
     * Null and "" both count as no text. Whitespace alone counts as text.
     */
    final protected static boolean hasText(String text) {
      return text != null && text.length() > 0;
    }
    public boolean isEmpty() {
      return !hasText(headerText) && !hasText(footerText) && !hasValues();
    }
  }

  public static final class PersonSection extends ContactSection {
    private final String nameSuffix;
    private final String firstName;
    private final String secondName;
    private final String lastName;
    private final String nickname;
    private final String title;
    private final String photoPath;
    /**
     * Reads its fields directly from the contact node rather than a nested element. photoPath has
     * no getter but still counts in hasValues.
     */
    private PersonSection(XmlParser.XmlNode parent) {
      super(parent, "HeaderPerson", "FooterPerson");
      title = XmlParser.XmlNode.textOf(parent, "Titel");
      nameSuffix = XmlParser.XmlNode.textOf(parent, "Namenszusatz");
      firstName = XmlParser.XmlNode.textOf(parent, "Vorname");
      secondName = XmlParser.XmlNode.textOf(parent, "Vorname2");
      lastName = XmlParser.XmlNode.textOf(parent, "Name");
      nickname =  XmlParser.XmlNode.textOf(parent, "Spitzname");
      photoPath =  XmlParser.XmlNode.textOf(parent, "FotoPfad");
    }
    public final String getFirstName() { return firstName; }
    public final String getLastName() { return lastName; }
    public final String getNameSuffix() { return nameSuffix; }
    public final String getTitle() { return title; }
    public final String getNickname() { return nickname; }
    public final String getSecondName() { return secondName; }
    @Override
    protected final boolean hasValues() {
      return hasText(title) || hasText(nameSuffix) || hasText(firstName) || hasText(secondName) || hasText(lastName) || hasText(nickname) || hasText(photoPath);
    }
  }
  public static final class UrlSection extends ContactSection {
    private final URI privateUrl;
    private final URI workUrl;
    private final URI otherUrl;
    private final URI homepageUrl;
    /**
     * Each field's text is converted by StringUtils.toUri, and hasValues then checks the resulting
     * URIs for null rather than the raw text.
     */
    private UrlSection(XmlParser.XmlNode parent) {
      super(parent, "HeaderURL", "FooterURL");
      XmlParser.XmlNode section = XmlParser.XmlNode.childOf(parent, "URL");
      privateUrl = StringUtils.toUri(XmlParser.XmlNode.textOf(section, "Privat"));
      workUrl = StringUtils.toUri(XmlParser.XmlNode.textOf(section, "Arbeit"));
      otherUrl = StringUtils.toUri(XmlParser.XmlNode.textOf(section, "Andere"));
      homepageUrl = StringUtils.toUri(XmlParser.XmlNode.textOf(section, "Homepage"));
    }
    public final URI getHomepage() { return homepageUrl; }
    public final URI getOtherUrl() { return otherUrl; }
    public final URI getPrivateUrl() { return privateUrl; }
    public final URI getWorkUrl() { return workUrl; }
    @Override
    protected final boolean hasValues() {
      return privateUrl != null || workUrl != null || homepageUrl != null || otherUrl != null;
    }
  }
  public static final class EmailSection extends ContactSection {
    private final String privateEmail;
    private final String workEmail;
    private final String otherEmail;

    /**
     * The values come from the nested "Email" element, while the header and footer come from the
     * contact node itself.
     */
    private EmailSection(XmlParser.XmlNode parent) {
      super(parent, "HeaderEmail", "FooterEmail");
      XmlParser.XmlNode section = XmlParser.XmlNode.childOf(parent, "Email");
      privateEmail = XmlParser.XmlNode.textOf(section, "Privat");
      workEmail = XmlParser.XmlNode.textOf(section, "Arbeit");
      otherEmail = XmlParser.XmlNode.textOf(section, "Andere");
    }
    public final String getOtherEmail() { return otherEmail; }
    public final String getPrivateEmail() { return privateEmail; }
    public final String getWorkEmail() { return workEmail; }
    @Override
    protected final boolean hasValues() {
      return hasText(privateEmail) || hasText(workEmail) || hasText(otherEmail);
    }
  }
  public static final class PhoneSection extends ContactSection {
    private final String privatePhone;
    private final String privateFax;
    private final String mobilePhone;
    private final String iPhone;
    private final String workPhone;
    private final String workFax;
    private final String switchboard;
    private final String pager;
    private final String otherPhone;

    /**
     * The values come from the nested "Telefon" element. A value only counts when at least one of
     * the nine numbers has text.
     */
    private PhoneSection(XmlParser.XmlNode parent) {
      super(parent, "HeaderPhone", "FooterPhone");
      XmlParser.XmlNode section = XmlParser.XmlNode.childOf(parent, "Telefon");
      privatePhone = XmlParser.XmlNode.textOf(section, "Privat");
      privateFax = XmlParser.XmlNode.textOf(section, "FaxPrivat");
      mobilePhone = XmlParser.XmlNode.textOf(section, "Mobil");
      iPhone = XmlParser.XmlNode.textOf(section, "iPhone");
      workPhone = XmlParser.XmlNode.textOf(section, "Arbeit");
      workFax = XmlParser.XmlNode.textOf(section, "FaxArbeit");
      switchboard = XmlParser.XmlNode.textOf(section, "Zentrale");
      pager = XmlParser.XmlNode.textOf(section, "Pager");
      otherPhone = XmlParser.XmlNode.textOf(section, "Andere");
    }

    public final String getSwitchboard() { return switchboard; }
    public final String getIPhone() { return iPhone; }
    public final String getWorkPhone() { return workPhone; }
    public final String getWorkFax() { return workFax; }
    public final String getMobilePhone() { return mobilePhone; }
    public final String getOtherPhone() { return otherPhone; }
    public final String getPager() { return pager; }
    public final String getPrivatePhone() { return privatePhone; }
    public final String getPrivateFax() { return privateFax; }

    @Override
    protected final boolean hasValues() {
      return hasText(privatePhone) || hasText(privateFax) || hasText(mobilePhone)
              || hasText(iPhone) || hasText(workPhone) || hasText(workFax) || hasText(switchboard) || hasText(pager) || hasText(otherPhone);
    }
  }
  /**
   * Not a ContactSection, so it has no header or footer. Its private hasValues is still reachable
   * from Contact.isEmpty because both are nested in ContactRecord.
   */
  public static final class Organization {
    private final String company;
    private final String department;
    private final String position;
    private Organization(XmlParser.XmlNode parent) {
      company = XmlParser.XmlNode.textOf(parent, "Firma");
      department = XmlParser.XmlNode.textOf(parent, "Abteilung");
      position = XmlParser.XmlNode.textOf(parent, "Position");
    }
    public final String getCompany() { return company; }
    public final String getDepartment() { return department; }
    public final String getPosition() { return position; }
    private final boolean hasValues() {
      return ContactSection.hasText(company) || ContactSection.hasText(department) || ContactSection.hasText(position);
    }
  }
  public static final class Address {
    private final String street;
    private final String street2;
    private final String street3;
    private final String zip;
    private final String state;
    private final String code;
    private final String country;
    private final String city;
    /**
     * Built from whatever childOf returns for one of the three address elements under the contact
     * node.
     */
    private Address(XmlParser.XmlNode parent) {
      street = XmlParser.XmlNode.textOf(parent, "Street");
      street2 = XmlParser.XmlNode.textOf(parent, "Street2");
      street3 = XmlParser.XmlNode.textOf(parent, "Street3");
      zip = XmlParser.XmlNode.textOf(parent, "Zip");
      state = XmlParser.XmlNode.textOf(parent, "State");
      code = XmlParser.XmlNode.textOf(parent, "Code");
      country = XmlParser.XmlNode.textOf(parent, "Country");
      city = XmlParser.XmlNode.textOf(parent, "City");
    }
    public final String getCity() { return city; }
    public final String getCode() { return code; }
    public final String getCountry() { return country; }
    public final String getState() { return state; }
    public final String getStreet() { return street; }
    public final String getStreet2() { return street2; }
    public final String getStreet3() { return street3; }
    public final String getZip() { return zip; }
    private final boolean hasAnyField() {
      return ContactSection.hasText(street) || ContactSection.hasText(street2) || ContactSection.hasText(street3) || ContactSection.hasText(zip)
              || ContactSection.hasText(state) || ContactSection.hasText(code) || ContactSection.hasText(country) || ContactSection.hasText(city);
    }
    /**
     * Public wrapper for hasAnyField: true when any of the eight fields has text.
     */
    public final boolean hasData() {
      return hasAnyField();
    }
    /**
     * Depends only on the current CountryCode, not on this address's own country field.
     */
    public final boolean isUs() {
      return CountryCode.current() == CountryCode.ctyUs;
    }
  }
  public static final class AddressSection extends ContactSection {
    private final Address privateAddress;
    private final Address workAddress;
    private final Address otherAddress;
    private AddressSection(XmlParser.XmlNode parent) {
      super(parent, "HeaderAdresse", "FooterAdresse");
      privateAddress = new Address(XmlParser.XmlNode.childOf(parent, "AdressePrivat"));
      workAddress = new Address(XmlParser.XmlNode.childOf(parent, "AdresseArbeit"));
      otherAddress = new Address(XmlParser.XmlNode.childOf(parent, "AdresseAndere"));
    }

    public final Address getWorkAddress() { return workAddress; }
    public final Address getOtherAddress() { return otherAddress; }
    public final Address getPrivateAddress() { return privateAddress; }

    /**
     * True when any of the three addresses has a field with text.
     */
    @Override
    protected final boolean hasValues() {
      return privateAddress != null && privateAddress.hasAnyField()
              || workAddress != null && workAddress.hasAnyField()
              || otherAddress != null && otherAddress.hasAnyField();
    }

  }

  public static final class TextEntry {
    private final String text;
    public TextEntry(String text) {
      this.text = text;
    }
    public final String getText() { return text; }
  }
  public static final class Contact {
    private final AddressSection addressSection;
    private final UrlSection urlSection;
    private final EmailSection emailSection;
    private final PersonSection personSection;
    private final PhoneSection phoneSection;
    private final Organization organization;
    private final String notes;
    private final List<TextEntry> texts = new ArrayList<TextEntry>();

    /**
     * Every section reads the same node. Each child of the "Texte" element becomes one TextEntry
     * built from that child's toString, in document order.
     */
    private Contact(XmlParser.XmlNode node) {
      addressSection = new AddressSection(node);
      urlSection = new UrlSection(node);
      emailSection = new EmailSection(node);
      personSection = new PersonSection(node);
      phoneSection = new PhoneSection(node);
      organization = new Organization(node);
      notes = XmlParser.XmlNode.textOf(node, "Notizen");
      XmlParser.XmlNode entries = XmlParser.XmlNode.childOf(node, "Texte");
      if (entries != null) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
          XmlParser.XmlNode entry = entries.child(i);
          texts.add(new TextEntry(entry.toString()));
        }
      }
    }

    public final AddressSection getAddressSection() {
      return addressSection;
    }
    public final EmailSection getEmailSection() {
      return emailSection;
    }
    public final Organization getOrganization() { return organization; }
    public final String getNotes() { return notes; }
    public final PersonSection getPersonSection() {
      return personSection;
    }
    public final PhoneSection getPhoneSection() {
      return phoneSection;
    }
    public final List<TextEntry> getTexts() {
      return texts;
    }
    public final UrlSection getUrlSection() {
      return urlSection;
    }
    /**
     * Uses each section's hasValues rather than ContactSection.isEmpty, so a contact with only
     * section headers or footers still counts as empty and is dropped by readNode.
     */
    public final boolean isEmpty() {
      return !addressSection.hasValues()
              && !urlSection.hasValues()
              && !emailSection.hasValues()
              && !personSection.hasValues()
              && !phoneSection.hasValues()
              && !organization.hasValues()
              && texts.size() <= 0
              && !ContactSection.hasText(notes);
    }
  }

  /**
   * Every child of the root becomes a Contact, and only non-empty ones are kept, in document
   * order.
   */
  private final static List<Contact> readNode(XmlParser.XmlNode root) {
    List<Contact> contacts = new ArrayList<Contact>();
    int count = XmlParser.XmlNode.count(root);
    for (int i = 0; i < count; i++) {
      XmlParser.XmlNode node = root.child(i);
      Contact contact = new Contact(node);
      if (!contact.isEmpty()) contacts.add(contact);
    }
    return contacts;
  }
  /**
   * Opens the given raw resource and hands the stream to the stream constructor, which closes it.
   */
  public ContactRecord(Context con, int vcfResId) {
    this(FileUtils.openResourceStream(con, vcfResId));
  }
  /**
   * If parsing throws, the exception propagates after the stream is closed, and no record is
   * created.
   */
  public ContactRecord(InputStream stream) {
    try {
      contacts = readNode(new XmlParser(stream).parse());
    } finally {
      IoUtils.closeQuietly(stream);
    }
  }

  /**
   * Returns the internal ArrayList itself, so changes made by callers affect this record.
   */
  public final List<Contact> getContacts() {
    return contacts;
  }
}
