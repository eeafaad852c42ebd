/*
 * Extends the user data of UserInfo with a list of Answer records and carries both through
 * streamed XML, DOM nodes and an Android Parcel. In each of these paths, and in clear, the
 * superclass handles its part first and the answers follow. Answers appear in XML as "acc"
 * children of an "acs" node, and in a parcel right after the superclass data. getSummary and
 * formatText turn the first answer and the profile into multi-line text joined by "\r\n".
 */
package app.quiz.element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.briterex.settings.AppSettings;
import app.core.ListUtils;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlNodeWriter;
import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import api.crypto.request.UserInfo;
import api.crypto.request.ContactInfo;
import app.model.ParcelLoadable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class Survey extends UserInfo implements
  ParcelLoadable
{
  /**
   * Final and created once, so the list is emptied or filled in place but never replaced.
   */
  private final List<Answer> entries;

  public Survey()
  {
    this.entries = new ArrayList<Answer>();
  }

  public static final Parcelable.Creator<Survey> CREATOR = new ParcelLoadable.LoadableCreator<Survey>() {
    @Override
    protected final Survey newInstance()
    {
      return new Survey();
    }

    @Override
    public final Survey[] newArray(int size)
    {
      return new Survey[size];
    }
  };

  public static final Survey fromParcel(Parcel parcel)
  {
    return ParcelUtils.readParcelableOfClass(parcel, Survey.class);
  }

  public static final void writeSingle(Parcel parcel, Survey survey)
  {
    ParcelUtils.writeParcelable(parcel, survey);
  }

  /**
   * Passes the whole decision to AppSettings.matchesAdminRoles, with this survey as the argument.
   */
  public final boolean accept(ResourceContext.ContextHolder cntx)
  {
    return AppSettings.getInstance(cntx).matchesAdminRoles(this);
  }

  @Override
  public final boolean onNode(XmlReaderFactory reader, int index)
  {
    // Superclass attributes and nodes are offered first, so a name the superclass consumes never
    // reaches the checks below.
    if (super.onNode(reader, index)) {
      return true;
    }
    if (reader.isAttributeAt(index)) {
      // "exid" is recognised but not stored
      return reader.isAttributeNamed("exid");
    }
    if (reader.isNodeStartAt(index)) {
      // Only an "acs" node start is taken; its "acc" children are parsed into entries as new
      // Answer objects, which the factory can build because it shares Answer's package.
      if (reader.isNodeNamed("acs")) {
        reader.parseList(this.entries, "acc", new XmlReader.ElementFactory<XmlReaderFactory, Answer>() {
          @Override
          public final Answer create()
          {
            return new Answer();
          }
        });
      }
      else {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public final void writeTo(Document doc, Node node)
  {
    super.writeTo(doc, node);
    // Uses the same "acs" and "acc" names that onNode and loadFromXml read.
    XmlNodeWriter.writeList(doc, node, this.entries, "acs", "acc");
  }

  @Override
  public final void loadFromXml(Node node)
  {
    super.loadFromXml(node);
    // Adds to entries without clearing the list first, so answers already held are kept ahead of
    // the loaded ones.
    for (Node _node : XmlUtil.findChildren(node, "acs", "acc")) {
      Answer answer = new Answer();
      answer.loadFromXml(_node);
      this.entries.add(answer);
    }
  }

  @Override
  public final void writeToParcel2(Parcel parcel)
  {
    super.writeToParcel2(parcel);
    Answer.writeListPlain(parcel, this.entries);
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    // Delegates so that writeToParcel and writeToParcel2 produce the same layout.
    writeToParcel2(parcel);
  }

  @Override
  public final void readFromParcel(Parcel parcel)
  {
    // Reads superclass data first and then the answer list, matching the order writeToParcel2
    // writes them.
    super.readFromParcel(parcel);
    Answer.readList(parcel, this.entries);
  }

  @Override
  public final void clear()
  {
    super.clear();
    this.entries.clear();
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  public final Answer getFirstEntry()
  {
    return ListUtils.getOrNull(this.entries, 0);
  }

  public final String formatText(Context cntx, int headerRes, int idRes, int nameRes)
  {
    final ContactInfo profile = getProfile();
    // The label comes from nameRes when the profile flag is set and from idRes otherwise, and is
    // followed by the surname and first name, separated by spaces.
    String fioLine = StringUtils.join(" ", StringUtils.getString(cntx, profile.isFlag() ? nameRes : idRes), profile.getSurname(), profile.getFirstName());
    String deparLine = StringUtils.join(" ", profile.getZip(), profile.getRegion());
    // A headerRes of 0 means there is no header line; otherwise its string is the first of the
    // five parts joined.
    if (headerRes != 0) {
      return StringUtils.join("\r\n", StringUtils.getString(cntx, headerRes), fioLine, profile.getCompany(), profile.getAddress(), deparLine);
    }
    else {
      return StringUtils.join("\r\n", fioLine, profile.getCompany(), profile.getAddress(), deparLine);
    }
  }

  /**
   * Returns null when there are no answers. For a first answer with pointName "Level", points 3
   * and pointNames "stars", the parts joined by "\r\n" are "Level:" and "3 stars"; the colon is
   * added only when pointName has text.
   */
  public final String getSummary()
  {
    Answer entry = getFirstEntry();
    if (entry != null) {
      String referral = entry.getPointName();
      if (StringUtils.hasText(referral)) {
        referral += ":";
      }
      return StringUtils.join("\r\n", referral, StringUtils.join(" ", entry.getPoints() + "", entry.getPointNames()));
    }
    return null;
  }
}
