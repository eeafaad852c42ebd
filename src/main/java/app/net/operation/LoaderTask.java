/*
 * Keeps a loader object for a SimpleOperation and hands it to consume when cleanup runs, before
 * the superclass cleanup. InputMappedTask uses a Factory as the loader. It maps the caller to the
 * factory's input through extractInput and requires the factory's product to be non-null.
 * SelfInputTask passes the task itself as that input, so the factory builds the output from the
 * running task.
 */
package app.net.operation;

import app.model.Factory;
import app.model.Factory.InstanceFactory;
import app.ui.worker.Interruptible;
import de.zentedor.tools.ui.support.ValidationException;

public abstract class LoaderTask<CallerType extends Interruptible,Output,Loader> extends SimpleOperation<CallerType,Output> {

    private Loader loader;

    LoaderTask(Loader loader){
        super();
        this.loader=loader;
    }

    protected abstract void consume(Loader loader);

    @Override
    protected final void cleanup() {
        Loader loader=this.loader;
        // The field is cleared before consume, so a repeated cleanup finds null and consumes the
        // loader at most once.
        this.loader=null;
        if(loader != null) {
            consume(loader);
        }
        super.cleanup();
    }

    protected final Loader getLoader(){
        return loader;
    }

    public static abstract class InputMappedTask<CallerType extends Interruptible,Output,GenericData> extends LoaderTask<CallerType,Output,Factory<? extends Output,? super GenericData>> {

        InputMappedTask(Factory<? extends Output,? super GenericData> loader) {
            super(loader);
        }

        @Override
        protected void consume(Factory<? extends Output,? super GenericData> builder){
            // the factory holds nothing to release
        }

        protected abstract GenericData extractInput(CallerType input);

        private final Output applyLoader(GenericData data){
            Factory<? extends Output,? super GenericData> builder=getLoader();
            // After cleanup the loader is null and this returns null, which applyCaller then
            // rejects.
            return builder == null?null:builder.create(data);
        }

        @Override
        protected final Output applyCaller(CallerType input) {
            Output output=applyLoader(extractInput(input));
            // A null product is checked here before it is returned as the operation's output.
            ValidationException.requireNonNullValue(output);
            return output;
        }

        public static final class SelfInputTask<Output> extends InputMappedTask<Interruptible,Output,Object> {
            public SelfInputTask(InstanceFactory<? extends Output> loader){
                // The raw cast lets an InstanceFactory go through the Factory constructor below.
                this((Factory)loader);
            }
            public SelfInputTask(Factory<? extends Output,? super Object> loader){
                super(loader);
            }
            // the task itself is handed to the factory
            @Override
            protected final Object extractInput(Interruptible input) {
                return this;
            }
        }


    }


}
