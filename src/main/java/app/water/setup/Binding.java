/*
 * Holds a panel together with an integer id and a dirty flag, in two forms. A constant binding
 * carries one fixed int for an action panel. A builder for a selectable panel carries options, a
 * count, flag bits, resource ids, an input mode and an optional int array. Both subclasses return
 * themselves from their setters, so a binding is configured in one chained expression after
 * construction. The dirty flag starts false.
 */
package app.water.setup;

import java.util.concurrent.atomic.AtomicReference;

import app.suite.client.water.resources.InputModes;
import app.data.model.BitUtils;
import app.data.model.OptionSet;

/**
 * A binding to a panel with an id and a dirty flag. The private constructor means only the
 * nested classes can extend it.
 */
public abstract class Binding<T extends ScreenPanel>
{
    private final int id;
    private final T binding;

    private boolean dirty;

    private Binding(final int id, final T binding)
    {
        this.id = id;

        this.dirty = false;

        this.binding = binding;
    }

    public final T getBinding()
    {
        return binding;
    }

    public final int getId()
    {
        return id;
    }

    public final boolean isDirty()
    {
        return this.dirty;
    }

    /**
     * Returns the raw base type, so chaining loses the subclass type. ConstantBinding and
     * BindingBuilder each add withDirty, which calls this and returns their own type.
     */
    public Binding setDirty(final boolean dirty)
    {
        this.dirty = dirty;

        return this;
    }


    public static final class ConstantBinding extends Binding<ScreenPanel.ActionPanel>
    {
        /**
         * The fixed value given at construction; ActionHandler.createBinding passes
         * StringIds.actionBindingLabel here.
         */
        private final int value;

        public ConstantBinding(final int id, final ScreenPanel.ActionPanel binding, final int value)
        {
            super(id, binding);

            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        public ConstantBinding withDirty(final boolean dirty)
        {
            super.setDirty(dirty);

            return this;
        }
    }

    /**
     * A binding to a selectable panel with options, a count, flag bits, a status text, a right-hand
     * image and an optional value list.
     */
    public static final class BindingBuilder extends Binding<ScreenPanel.SelectablePanel>
    {
        private final OptionSet options;

        private final int count;

        /**
         * The constructor seeds this with 1 when retained is true. addFlags can only OR more bits
         * in, so no method here clears a bit once it is set.
         */
        private int flags;


        private int statusTextRes = 0;

        private int rightImageRes = 0;

        /**
         * Stays 0 until withValues switches it to InputModes.valueList.
         */
        private int mode = 0;


        private AtomicReference<int[]> values = null;


        public BindingBuilder(final int id, final ScreenPanel.SelectablePanel binding, final boolean retained, final int options, final int count)
        {
            // The int form wraps the single option in a fresh OptionSet before delegating.
            this(id, binding, retained, new OptionSet().add(options), count);
        }

        public BindingBuilder(final int id, final ScreenPanel.SelectablePanel binding, final boolean retained, final OptionSet options, final int count)
        {
            super(id, binding);

            this.flags = retained ? 1 : 0;

            this.options = options;
            this.count = count;
        }


        /**
         * Creates the holder on the first call and sets its content on later ones. getValues
         * reports null until this has run once.
         */
        private BindingBuilder setValues(final int[] values)
        {
            final AtomicReference<int[]> values0 = this.values;

            if (values0 == null)
            {
                this.values = new AtomicReference<>(values);
            }
            else
            {
                values0.set(values);
            }

            return this;
        }


        public BindingBuilder addFlags(final int flags)
        {
            this.flags |= flags;

            return this;
        }

        public int getStatusTextRes()
        {
            return this.statusTextRes;
        }


        public int getRightImageRes()
        {
            return this.rightImageRes;
        }

        public int getMode()
        {
            return this.mode;
        }

        public int getCount()
        {
            return count;
        }

        public OptionSet getOptions()
        {
            return options;
        }

        public int[] getValues()
        {
            final AtomicReference<int[]> values0 = this.values;

            return values0 == null ? null : values0.get();
        }

        public boolean isRetained()
        {
            return BitUtils.isSet(this.flags, 1);
        }

        /**
         * Tests flag 2 the same way isRetained tests flag 1. It can only become true through
         * addFlags, because the constructor stores at most the value 1.
         */
        public boolean isRepeating()
        {
            return BitUtils.isSet(this.flags, 2);
        }

        public BindingBuilder withValues(final int... values)
        {
            // Giving explicit values switches to the value-list mode.
            this.mode = InputModes.valueList;

            // The varargs array itself is stored without a copy, so later changes to a passed
            // array show up in getValues.
            return setValues(values);
        }

        public BindingBuilder withStatusTextRes(final int statusTextRes)
        {
            this.statusTextRes = statusTextRes;

            return this;
        }

        public BindingBuilder withDirty(final boolean dirty)
        {
            super.setDirty(dirty);

            return this;
        }
    }
}
