/*
 * Builds the main menu's configuration from an XML resource through the reader's onNode callbacks.
 * MenuConfig takes four top-level attributes and two child elements: buttons fills its own
 * ButtonList and login creates a ButtonConfig. ButtonList turns each known child element into a
 * ButtonItem that wraps one action. The item lets the action read attributes first, then reads its
 * own title, drawable and optional info element. Callers ask a ButtonItem whether it is available
 * and call accept, which forwards to the wrapped action; ButtonInfo opens a separate info page.
 */
package app.config;

import android.content.Context;

import app.core.ListUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ResourceFactory;
import app.ui.value.ViewBackground;

import de.zentedor.syr.connect.ui.activity.reflected.ImageTextSubpageActivity;
import de.zentedor.tools.ui.support.DataConsumer;

import java.util.ArrayList;

public final class MenuConfig implements ResourceFactory {
    /**
     * Stays null until a login element is parsed; each further login element replaces it.
     */
    private ButtonConfig button = null;

    /**
     * Created once and never replaced, so several buttons elements append to the same list in the
     * order the reader reports their children.
     */
    private final ButtonList buttons = new ButtonList();

    private boolean statusBarTranslucent = false;

    /**
     * This and the other resource ids below stay 0 when the matching attribute is absent.
     */
    private int backgroundLayout = 0;

    private int companyImageLayout = 0;

    private int menuDrawable = 0;

    public MenuConfig() {
    }

    public final int getBackgroundLayout() {
        return this.backgroundLayout;
    }

    /**
     * Indexes into the parsed button list, whose order is the order in which ButtonList added the
     * items.
     */
    public final ButtonList.ButtonItem<?> getButton(int i) {
        return ListUtils.elementAt(this.buttons, i);
    }

    public final int getCompanyImageLayout() {
        return this.companyImageLayout;
    }

    public final ButtonConfig getLoginButton() {
        return this.button;
    }

    public final int getMenuDrawable() {
        return this.menuDrawable;
    }

    /**
     * Delegates to the ButtonList, so this stays false until a buttons element sets
     * chainStyleSpread.
     */
    public final boolean isChainStyleSpread() {
        return this.buttons.isChainStyleSpread();
    }

    public final boolean isStatusBarTranslucent() {
        return this.statusBarTranslucent;
    }

    @Override
    public final boolean onNode(XmlResourceReader xmlResourceReader, int i) {
        // Attributes of the menu element itself; any unrecognised name returns false.
        if (xmlResourceReader.isAttributeAt(i)) {
            if (xmlResourceReader.isAttributeNamed("statusBarTranslucent")) {
                this.statusBarTranslucent = xmlResourceReader.currentAttribute().toBoolean();
            } else if (xmlResourceReader.isAttributeNamed("backgroundLayout")) {
                this.backgroundLayout = xmlResourceReader.currentAttribute().getResourceIdOfType(8);
            } else if (xmlResourceReader.isAttributeNamed("companyImageLayout")) {
                this.companyImageLayout = xmlResourceReader.currentAttribute().getResourceIdOfType(8);
            } else if (!xmlResourceReader.isAttributeNamed("menuDrawable")) {
                return false;
            } else {
                this.menuDrawable = xmlResourceReader.currentAttribute().getResourceIdOfType(5);
            }
            return true;
        }
        // Among child elements, only buttons and login are handled; anything else returns false.
        if (xmlResourceReader.isNodeStartAt(i)) {
            if (xmlResourceReader.isNodeNamed("buttons")) {
                // parseElements feeds the content of the buttons element to the shared list, which
                // adds one item per recognised child.
                xmlResourceReader.parseElements(this.buttons);
            } else if (!xmlResourceReader.isNodeNamed("login")) {
                return false;
            } else {
                // parse returns the filled ButtonConfig, which then replaces any earlier login
                // button.
                this.button = xmlResourceReader.parse(new ButtonConfig());
            }
            return true;
        }
        return false;
    }

    /**
     * Style of the login button, read from attributes of the login element. The ints stay 0 and
     * the background stays null when their attributes are absent.
     */
    public static final class ButtonConfig implements ResourceFactory {
        private int paddingHorizontal = 0;

        private int paddingVertical = 0;

        private int textColor = 0;

        private ViewBackground background = null;

        public ButtonConfig() {
        }

        public final ViewBackground getBackground() {
            return this.background;
        }

        public final int getPaddingHorizontal() {
            return this.paddingHorizontal;
        }

        public final int getPaddingVertical() {
            return this.paddingVertical;
        }

        public final int getTextColor() {
            return this.textColor;
        }

        @Override
        public final boolean onNode(XmlResourceReader xmlResourceReader, int i) {
            if (!xmlResourceReader.isAttributeAt(i)) {
                return false;
            }
            if (xmlResourceReader.isAttributeNamed("paddingHorizontal")) {
                this.paddingHorizontal = xmlResourceReader.currentAttribute().getResourceIdOfType(4);
            } else if (xmlResourceReader.isAttributeNamed("paddingVertical")) {
                this.paddingVertical = xmlResourceReader.currentAttribute().getResourceIdOfType(4);
            } else if (xmlResourceReader.isAttributeNamed("textColor")) {
                this.textColor = xmlResourceReader.currentAttribute().getResourceIdOfType(3);
            } else if (!xmlResourceReader.isAttributeNamed("background")) {
                return false;
            } else {
                // The background attribute is converted with toDimension and stored as a
                // ViewBackground.
                this.background = xmlResourceReader.currentAttribute().toDimension();
            }
            return true;
        }
    }

    /**
     * List of menu buttons that also parses itself: attributes set the chain style, and child
     * elements add buttons.
     */
    public static final class ButtonList extends ArrayList<ButtonList.ButtonItem<?>> implements ResourceFactory {
        private boolean chainStyleSpread = false;

        ButtonList() {
        }

        final boolean isChainStyleSpread() {
            return this.chainStyleSpread;
        }

        @Override
        public final boolean onNode(XmlResourceReader xmlResourceReader, int i) {
            // chainStyleSpread is the only attribute accepted on the buttons element.
            if (xmlResourceReader.isAttributeAt(i)) {
                if (!xmlResourceReader.isAttributeNamed("chainStyleSpread")) {
                    return false;
                }
                this.chainStyleSpread = xmlResourceReader.currentAttribute().toBoolean();
                return true;
            } else if (!xmlResourceReader.isNodeStartAt(i)) {
                return false;
            } else {
                // Each element name picks an action: connect gives ConnectAction, qrCode gives
                // QrCodeAction, briteRex gives BriteRexAction and contact gives ImprintAction. Any
                // other name returns false and adds nothing.
                ButtonItem<?> buttonItem = null;
                if (xmlResourceReader.isNodeNamed("connect")) {
                    buttonItem = new ButtonItem<>(new ConnectAction());
                } else if (xmlResourceReader.isNodeNamed("qrCode")) {
                    buttonItem = new ButtonItem<>(new QrCodeAction());
                } else if (xmlResourceReader.isNodeNamed("briteRex")) {
                    buttonItem = new ButtonItem<>(new BriteRexAction());
                } else if (xmlResourceReader.isNodeNamed("contact")) {
                    buttonItem = new ButtonItem<>(new ImprintAction());
                } else {
                    return false;
                }
                // The item is parsed before add runs, so the list receives it only after its
                // element content has been read.
                add(xmlResourceReader.parse(buttonItem));
                return true;
            }
        }

        /**
         * Wraps one action and adds display data for the menu: a title and a drawable resource id,
         * plus an optional info page. Availability checks and accept go straight to the wrapped
         * action.
         */
        public static final class ButtonItem<Type extends ResourceFactory & Availability & DataConsumer<ResourceContext.ContextProvider>> implements ResourceFactory, Availability, DataConsumer<ResourceContext.ContextProvider> {
            private int title = 0;

            private int drawable;

            private ButtonInfo info;

            private final Type item;

            ButtonItem(Type entry) {
                this.drawable = 0;
                this.info = null;
                this.item = entry;
            }

            @Override // app.config.Availability
            public final boolean isAvailable(Context context) {
                // Of the actions ButtonList creates, only QrCodeAction can report false; the
                // others shown always report true.
                return ((Availability) this.item).isAvailable(context);
            }

            public final int getDrawable() {
                return this.drawable;
            }

            public final ButtonInfo getInfo() {
                return this.info;
            }

            public final int getTitle() {
                return this.title;
            }

            @Override
            public final boolean onNode(XmlResourceReader xmlResourceReader, int i) {
                // The wrapped action sees every node first, so an attribute it accepts, such as
                // ImprintAction's plist, is never read as the item's own. Actions built on
                // AbstractAction accept nothing and leave all attributes to the item.
                if (this.item.onNode(xmlResourceReader, i)) {
                    return true;
                }
                if (xmlResourceReader.isAttributeAt(i)) {
                    if (xmlResourceReader.isAttributeNamed("title")) {
                        this.title = xmlResourceReader.currentAttribute().getResourceIdOfType(10);
                    } else if (!xmlResourceReader.isAttributeNamed("drawable")) {
                        return false;
                    } else {
                        this.drawable = xmlResourceReader.currentAttribute().getResourceIdOfType(5);
                    }
                    return true;
                } else if (!xmlResourceReader.isNodeStartAt(i) || !xmlResourceReader.isNodeNamed("info")) {
                    return false;
                } else {
                    // Each info element creates a fresh ButtonInfo that replaces the previous one;
                    // it is stored before its content is parsed.
                    ButtonInfo buttonInfo = new ButtonInfo();
                    this.info = buttonInfo;
                    xmlResourceReader.parseElements(buttonInfo);
                    return true;
                }
            }

            /**
             * Runs the wrapped action; the info page is not opened here.
             */
            @Override
            public final void accept(ResourceContext.ContextProvider contextProvider) {
                ((DataConsumer) this.item).accept(contextProvider);
            }

            /**
             * Data for an info page attached to a button: title and text string ids, an HTML flag
             * and a drawable id. Each is left at 0 or false when its attribute is absent.
             */
            public static final class ButtonInfo implements ResourceFactory, DataConsumer<ResourceContext.ContextProvider> {
                private int title = 0;

                private int text = 0;

                private boolean textIsHtml = false;

                private int drawable = 0;

                ButtonInfo() {
                }

                public final int getDrawable() {
                    return this.drawable;
                }

                @Override
                public final boolean onNode(XmlResourceReader xmlResourceReader, int i) {
                    if (!xmlResourceReader.isAttributeAt(i)) {
                        return false;
                    }
                    if (xmlResourceReader.isAttributeNamed("title")) {
                        this.title = xmlResourceReader.currentAttribute().getResourceIdOfType(10);
                    } else if (xmlResourceReader.isAttributeNamed("text")) {
                        this.text = xmlResourceReader.currentAttribute().getResourceIdOfType(10);
                    } else if (xmlResourceReader.isAttributeNamed("textIsHtml")) {
                        this.textIsHtml = xmlResourceReader.currentAttribute().toBoolean();
                    } else if (!xmlResourceReader.isAttributeNamed("drawable")) {
                        return false;
                    } else {
                        this.drawable = xmlResourceReader.currentAttribute().getResourceIdOfType(5);
                    }
                    return true;
                }

                @Override
                public final void accept(ResourceContext.ContextProvider contextProvider) {
                    // Opens ImageTextSubpageActivity with the title, the text and the HTML flag;
                    // drawable is not passed and is only exposed through getDrawable.
                    ImageTextSubpageActivity.startWithImages(contextProvider.getContext(), this.title, this.text, this.textIsHtml);
                }
            }
        }
    }
}
