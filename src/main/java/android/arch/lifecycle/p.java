package android.arch.lifecycle;

import android.app.Application;

import java.lang.reflect.InvocationTargetException;

/**
 * Hands out a ViewModel per key. It reuses the one held in b when it is of the requested class; otherwise
 * it asks factory a for a new one and puts that into b.
 */
public class p {

    private final b a;
    private final ViewModelStore b;

    public p(ViewModelStore store, b factory) {
        this.a = factory;
        this.b = store;
    }

    /**
     * The default key is a fixed prefix plus the canonical name, so every request for the same
     * class with the same b gets the same entry.
     */
    public <T extends ViewModel> T a(Class<T> modelClass) {
        String canonicalName = modelClass.getCanonicalName();
        // getCanonicalName returns null for local and anonymous classes, so they have no stable
        // key.
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        } else {
            return this.a("android.arch.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, modelClass);
        }
    }

    public <T extends ViewModel> T a(String key, Class<T> modelClass) {
        ViewModel viewModel = b.get(key);
        // isInstance is also false for null. A missing entry and an entry of another class both
        // lead to creation, and the new instance is stored under the key in their place.
        if (modelClass.isInstance(viewModel)) {
            return (T) viewModel;
        } else {
            viewModel = a.create(modelClass);
            b.put(key, viewModel);
            return (T) viewModel;
        }
    }
    public interface b {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    /**
     * Needs a public no-argument constructor. The checked reflection exceptions are rethrown
     * unchecked.
     */
    public static class c implements b {
        public c() {
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                return modelClass.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }


    /**
     * Lazily created shared instance without synchronization. The first Application passed is
     * kept, and later ones are ignored.
     */
    public static class a_2 extends c {
        private static a_2 a;
        private Application b;

        public static a_2 a(Application application) {
            if (a == null) {
                a = new a_2(application);
            }

            return a;
        }

        public a_2(Application application) {
            this.b = application;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // AndroidViewModel subclasses must have a public constructor taking Application. Every
            // other class goes through the no-argument path.
            if (AndroidViewModel.class.isAssignableFrom(modelClass)) {
                try {
                    return modelClass.getConstructor(Application.class).newInstance(this.b);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                }
            } else {
                return super.create(modelClass);
            }
        }
    }
}
