package pool;

import android.util.Log;

import h.i0_2;

import java.util.ArrayList;
import java.util.List;

import u0.i_2;

public final class FactoryPools {
    public static final String TAG = "FactoryPools";
    public static final int DEFAULT_POOL_SIZE = 20;
    /**
     * One shared instance serves every type; the unchecked cast in noOpResetter works because
     * reset never reads its argument.
     */
    public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@i0_2 Object object) {
            // Do nothing.
        }
    };

    /**
     * Poolable objects get no resetting here; ResettingPool still clears their released flag on
     * take and sets it on give-back.
     */
    @i0_2
    public static <T extends Poolable> i_2.a_2<T> createPoolable(@i0_2 i_2.a_2<T> pool,
                                                                 @i0_2 Factory<T> factory) {
        Resetter<T> resetter = FactoryPools.<T>noOpResetter();
        return new ResettingPool<T>(pool, factory, resetter);
    }

    @i0_2
    @SuppressWarnings("unchecked")
    public static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    @i0_2
    public static <T extends Poolable> i_2.a_2<T> createPoolableStack(int size,
                                                                      @i0_2 Factory<T> factory) {
        return createPoolable(new i_2.b_2<T>(size), factory);
    }

    @i0_2
    public static <T extends Poolable> i_2.a_2<T> createPoolableQueue(int size,
                                                                      @i0_2 Factory<T> factory) {
        return createPoolable(new i_2.c_2<T>(size), factory);
    }

    @i0_2
    public static <T> i_2.a_2<List<T>> createDefaultListPool() {
        return createListPool(DEFAULT_POOL_SIZE);
    }

    @i0_2
    public static <T> i_2.a_2<List<T>> createListPool(int size) {
        // Handed-back lists are cleared, so a list taken from this pool holds no items left by an
        // earlier user.
        i_2.c_2<List<T>> pool = new i_2.c_2<List<T>>(
                size);
        Factory<List<T>> factory = new Factory<List<T>>() {
            @i0_2
            @Override
            public List<T> create() {
                return new ArrayList<T>();
            }
        };
        Resetter<List<T>> resetter = new Resetter<List<T>>() {
            @Override
            public void reset(@i0_2 List<T> object) {
                object.clear();
            }
        };

        return new ResettingPool<List<T>>(pool, factory, resetter);
    }

    @i0_2
    public static <T> i_2.a_2<T> createPool(@i0_2 i_2.a_2<T> pool,
                                                 @i0_2 Factory<T> factory,
                                                 @i0_2 Resetter<T> resetter) {
        return new ResettingPool<T>(pool, factory, resetter);
    }

    /**
     * Wraps another pool and adds object creation on empty, the Poolable released flag, and a
     * reset on every give-back.
     */
    public static final class ResettingPool<T> implements i_2.a_2<T> {
        public final i_2.a_2<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public ResettingPool(@i0_2 i_2.a_2<T> pool, @i0_2 Factory<T> factory,
                      @i0_2 Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T b() {
            // If the wrapped pool yields null, the factory makes a new object instead.
            T result = pool.b();
            if (result == null) {
                result = factory.create();
                // The isLoggable check keeps the log string from being built unless verbose
                // logging is on.
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setReleased(false);
            }
            return result;
        }

        /**
         * The flag is set and reset runs before the wrapped pool sees the instance, so reset runs
         * even when that pool refuses it.
         */
        @Override
        public boolean a(@i0_2 T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setReleased(true);
            }
            resetter.reset(instance);
            return pool.a(instance);
        }
    }

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(@i0_2 T object);
    }

    public interface Poolable {
        @i0_2
        StateVerifier getStateVerifier();
    }
}
