/*
 * Parses a screen layout from XML: background and back-arrow attributes, plus a "buttons" node
 * whose children become Button2 objects in a ButtonList. Each child element name picks a button
 * class. The parser then feeds that button its attributes through onNode, where LabelledButton
 * claims "text" and "visible" first and the subclass or its wrapped action handles the rest. When
 * the list is finished, a notification button is appended if any button was parsed. At display
 * time getVisibleButtons filters the list through isShownFor, and a chosen button runs its action
 * through accept with a ContextProvider.
 */
package app.config;

import app.data.model.ClassNames;
import app.data.model.ResourceContext.ContextProvider;
import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ResourceFactory;
import app.data.model.XmlResourceReader.ValueSource;
import app.resources.ids.StringIds;
import app.subpage.GuardedSubpageActivity;
import app.ui.subpage.ConnectSubpage;
import app.ui.subpage.SearchSubpageItem;
import app.ui.subpage2.SelectableListScreen;
import app.ui.subpage2.SubpageLinksScreen;
import app.ui.value.TextValue;
import app.ui.value.ViewBackground;
import app.units.HtmlText;

import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.tools.fcm.bll.FcmMessageHandler;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.support.DataConsumer;

import java.util.ArrayList;
import java.util.List;

public final class ScreenConfig implements ResourceFactory
{
	// region Inner Types
    public static final class ButtonList extends ArrayList<ButtonList.Button2> implements ValueSource
    {
		/**
		 * Package-private, so only code in app.config can create the list.
		 */
		ButtonList()
		{
		}

		@Override
		public final void finish()
		{
		    // An empty list stays empty. Otherwise FcmButton is always last, after the parsed
		    // buttons in XML order.
		    if (size() >= 1)
				add(new FcmButton());
		}

		@Override
		public final boolean onNode(XmlResourceReader parser, int startIndex)
		{
			// Only a node start with one of the listed names creates a button. Attributes and
			// unknown names leave button null, so the method returns false.
			LabelledButton button = null;
		    if (parser.isNodeStartAt(startIndex))
            {
                if (parser.isNodeNamed("mainpage"))
                    button = new MainPageButton();
                else if (parser.isNodeNamed("connect"))
                    button = new TypedButton<>(new ConnectAction(), new Class<?>[] { ConnectSubpage.class, SearchSubpageItem.class });
                else if (parser.isNodeNamed("qrCode"))
                	button = new TypedButton<>(new QrCodeAction(), null);
                else if (parser.isNodeNamed("briteRex"))
                    button = new TypedButton<>(new BriteRexAction(), new Class<?>[] { GuardedSubpageActivity.class });
                else if (parser.isNodeNamed("url"))
                	button = new UrlButton();
                else if (parser.isNodeNamed("contactOv"))
                	button = new XmlButton();
                else if (parser.isNodeNamed("contact"))
                    button = new TypedButton<>(new ImprintAction(), null);
                else if (parser.isNodeNamed("investigationSheets"))
                    button = new InvestigationSheetsButton();
                else if (parser.isNodeNamed("privacyTerms"))
                    button = new MessageButton();
            }
	
		    // The value returned by parse is what gets added. ArrayList.add returns true, so the
		    // method reports true exactly when a button was created.
		    return button != null && add(parser.parse(button));
		}

	    private static final class MainPageButton extends LabelledButton
		{
			@Override
			public final Class<?>[] getSupportedClasses()
			{
				// A new array is built on each call, so no caller shares an array with another.
				return new Class<?>[] { MainActivity.class };
			}
		
			@Override
			public final void accept(ContextProvider contextProvider)
			{
				// Opens the main activity with the provider's context. This button reads only the
				// shared label attributes.
				MainActivity.start(contextProvider.getContext());
			}
		}

	    private static final class TypedButton<Type extends ResourceFactory & Availability & DataConsumer<ContextProvider>> extends LabelledButton
		{
			/**
			 * May be null, since the qrCode and contact entries pass no classes.
			 */
			private final Class<?>[] supportedClasses;
			private final Type target;

		    TypedButton(Type target, Class<?>[] supportedClasses)
			{
				this.target = target;
				this.supportedClasses = supportedClasses;
			}
		
			@Override
			public final Class<?>[] getSupportedClasses()
			{
				return supportedClasses;
			}
		
			@Override
			protected final boolean isShownFor(ContextProvider contextProvider)
			{
				// Both checks must pass: the label's visibility resource and the wrapped action's
				// availability for the current context.
				return super.isShownFor(contextProvider) && target.isAvailable(contextProvider.getContext());
			}
		
			@Override
			public final boolean onNode(XmlResourceReader parser, int startIndex)
			{
				// The label attributes take priority. The wrapped action sees only attributes that
				// LabelledButton did not claim.
				return super.onNode(parser, startIndex) || target.onNode(parser, startIndex);
			}
		
			@Override
			public final void accept(ContextProvider contextProvider)
			{
				target.accept(contextProvider);
			}
		}

	    private static final class UrlButton extends LabelledButton
		{
			/**
			 * Stays null when the node has no link attribute, and accept then passes null as the
			 * URL.
			 */
			private TextValue link = null;
		
			@Override
			public final Class<?>[] getSupportedClasses()
			{
				return null;
			}
		
			@Override
			public final boolean onNode(XmlResourceReader parser, int startIndex)
			{
				boolean res = super.onNode(parser, startIndex);
				if (!res && parser.isAttributeAt(startIndex))
				{
				    if (parser.isAttributeNamed("link"))
				    {
				    	link = parser.currentAttribute().toFraction();
				    	res = true;
				    }	
				}
				
				return res;
			}
			
			@Override
			public final void accept(ContextProvider contextProvider)
			{
				UiSubpageActivity.openUrlSite(contextProvider.getContext(), link == null ? null : link.resolveText(contextProvider));
			}
		}

	    private static final class XmlButton extends LabelledButton
		{
			/**
			 * Stays 0 when no xml attribute was read; accept passes it unchanged to
			 * SelectableListScreen.
			 */
			private int xmlId = 0;
		
			@Override
			public final Class<?>[] getSupportedClasses()
			{
				return null;
			}
		
			@Override
			public final boolean onNode(XmlResourceReader parser, int startIndex)
			{
				boolean res = super.onNode(parser, startIndex);
				if (!res && parser.isAttributeAt(startIndex))
				{
				    if (parser.isAttributeNamed("xml"))
				    {
				    	xmlId = parser.currentAttribute().getResourceIdOfType(11);
				    	res = true;
				    }
				}
				
			    return res;
			}
			
			@Override
			public final void accept(ContextProvider contextProvider)
			{
				SelectableListScreen.start(contextProvider.getContext(), xmlId);
			}
		}

	    private static final class InvestigationSheetsButton extends LabelledButton
		{
			@Override
			public final Class<?>[] getSupportedClasses()
			{
				return null;
			}
		
			/**
			 * The menu stays open, so the chooser shown on it is not closed with it.
			 */
			@Override
			public final boolean isVisible()
			{
				return false;
			}

			@Override
			public final void accept(ContextProvider contextProvider)
			{
				SubpageLinksScreen.start(contextProvider.getContext());
			}
		}

	    private static final class MessageButton extends LabelledButton
		{
			/**
			 * Both ids stay 0 when the matching attribute is missing, and they are passed to the
			 * dialog as they are.
			 */
			private int messageTitleId = 0;
			private int messageTextId = 0;
				
			@Override
			public final Class<?>[] getSupportedClasses()
			{
				return null;
			}
		
			@Override
			public final boolean onNode(XmlResourceReader parser, int startIndex)
			{
				boolean res = super.onNode(parser, startIndex);
				if (!res && parser.isAttributeAt(startIndex))
				{
					if (parser.isAttributeNamed("messageTitle"))
				    {
						messageTitleId = parser.currentAttribute().getResourceIdOfType(10);
				    	res = true;
				    }
					else if (parser.isAttributeNamed("messageText"))
					{
						messageTextId = parser.currentAttribute().getResourceIdOfType(10);
						res = true;
					}
				}
				
			    return res;
			}

			@Override
			public final boolean isVisible()
			{
				// Reports false from isVisible, like InvestigationSheetsButton; whether it is
				// shown still comes from LabelledButton.isShownFor.
				return false;
			}

			@Override
			public final void accept(ContextProvider contextProvider)
			{
				// A fresh dialog is built on each call. The message is set as HtmlText built from
				// the text id, matching the enableHtml call.
				MessageDialog messageBox = new MessageDialog()
				.setTitle(messageTitleId)
				.withPositiveButtonDefault()
				.setCancelable()
				.enableHtml();
				messageBox.getMessage().setText(new HtmlText().setResId(messageTextId));
				messageBox.show(contextProvider.getContext());
			}
		}

	    /**
	     * Created by ButtonList.finish rather than from XML, so it reads no attributes and its
	     * label id is fixed.
	     */
	    private static final class FcmButton extends Button2
		{
			@Override
			protected final boolean isShownFor(ContextProvider contextProvider)
			{
				// Shown only when FcmMessageHandler.handle returns true. No XML visibility
				// resource is involved.
				return FcmMessageHandler.handle(contextProvider);
			}
		
			@Override
			public final void accept(ContextProvider contextProvider)
			{
				FcmMessageHandler.showNotificationWithContext(contextProvider);
			}
		
			@Override
			public final Class<?>[] getSupportedClasses()
			{
				return null;
			}
			
			@Override
			public final boolean isVisible()
			{
				return false;
			}
	
			@Override
			public final int getLabelId()
			{
				return StringIds.fcmButtonLabel;
			}
		}

	    public static abstract class Button2 implements DataConsumer<ContextProvider>
		{
			/**
			 * Several implementations return null here instead of an array.
			 */
			public abstract Class<?>[] getSupportedClasses();
			
			/**
			 * Protected, yet the enclosing ScreenConfig can call it from getVisibleButtons. It
			 * alone decides that filtering; isVisible is not consulted there.
			 */
			protected abstract boolean isShownFor(ContextProvider contextProvider);
			
			public boolean isVisible()
			{
				return true;
			}
			
			public abstract int getLabelId();
		}

	    /**
	     * Reads the shared "text" and "visible" attributes. Subclasses call super.onNode first
	     * and try their own attributes only when it returns false.
	     */
	    public static abstract class LabelledButton extends Button2 implements ResourceFactory
		{
			@SuppressWarnings("WeakerAccess")
            private int labelId = 0;
			/**
			 * A zero id means no "visible" attribute was read.
			 */
			private int visibilityId = 0;

            @Override
			protected boolean isShownFor(ContextProvider contextProvider)
			{
				// Example: visibilityId 0 short-circuits to true without reading any resource. A
				// non-zero id shows the button only when that boolean resource is true.
				return visibilityId == 0 || ClassNames.getBoolean(contextProvider.getContext(), visibilityId);
			}
			
			@Override
			public final int getLabelId()
			{
				return labelId;
			}

			@Override
			public boolean onNode(XmlResourceReader parser, int startIndex)
            {
                // Node starts are never claimed here. Any attribute other than text or visible
                // returns false so that a subclass can try it.
                if (parser.isAttributeAt(startIndex))
                {
                    if (parser.isAttributeNamed("text"))
                        labelId = parser.currentAttribute().getResourceIdOfType(10);
					else if (parser.isAttributeNamed("visible"))
						visibilityId = parser.currentAttribute().getResourceIdOfType(2);
					else
						return false;
                    return true;
                }
                return false;
            }
		}
    }
	// endregion

    // region Properties
	public final List<ButtonList.Button2> getVisibleButtons(ContextProvider contextProvider)
	{
		// Builds a new list on every call, sized to the full list and kept in XML order. Buttons
		// whose isShownFor returns false are dropped.
		List<ButtonList.Button2> res = new ArrayList<>(buttons.size());
		for (ButtonList.Button2 button : buttons)
			if (button.isShownFor(contextProvider))
			    res.add(button);
		
		return res;
	}

	public final int getBackArrowIcon() { return backArrowIcon; }
	public final ViewBackground getBackgroundImage() { return backgroundImage; }
    // endregion

    // region ResourceFactory Interface
    @Override
    public final boolean onNode(XmlResourceReader parser, int startIndex)
    {
		boolean res = false;
        // Attributes and the "buttons" node are handled separately. parseElements passes each
        // child to ButtonList.onNode.
        if (parser.isAttributeAt(startIndex))
		{
            if (parser.isAttributeNamed("background"))
			{
                backgroundImage = parser.currentAttribute().toDimension();
                res = true;
            }
            else if (parser.isAttributeNamed("backArrowIcon"))
            {
            	backArrowIcon = parser.currentAttribute().getResourceIdOfType(5);
				res = true;
            }
		}
		else if (parser.isNodeStartAt(startIndex) && parser.isNodeNamed("buttons"))
		{
			// The buttons node counts as handled once parseElements has fed its children to the
			// list.
			parser.parseElements(buttons);
			res = true;
		}

		return res;
    }
    // endregion

	// region Fields
    private ViewBackground backgroundImage = null;
    private int backArrowIcon = 0;
    /**
     * Created once and final, so a second buttons node would append to the same list.
     */
    private final ButtonList buttons = new ButtonList();
    // endregion
}
