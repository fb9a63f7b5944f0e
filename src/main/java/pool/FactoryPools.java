/*
 * Builds object pools on androidx Pools. Each ResettingPool wraps a backing pool: acquire takes a
 * pooled object or makes one with its Factory, release runs its Resetter and hands the object
 * back, and objects implementing Poolable get their StateVerifier marked held or released on the
 * way. The helpers differ in the backing pool, SimplePool without locking or SynchronizedPool
 * locking each call, and in the resetter, list pools clearing each list.
 */
package pool;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Pools;

public final class FactoryPools {
    public static final String TAG = "FactoryPools";
    public static final int DEFAULT_POOL_SIZE = 20;
    /**
     * A single shared instance; noOpResetter casts it to any element type, which works because
     * reset never touches its argument.
     */
    public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
            // Do nothing.
        }
    };

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createPoolable(@NonNull Pools.Pool<T> pool,
                                                                 @NonNull Factory<T> factory) {
        // Poolable objects are not reset; only their verifier flag changes across a release.
        Resetter<T> resetter = FactoryPools.<T>noOpResetter();
        return new ResettingPool<T>(pool, factory, resetter);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createPoolableStack(int size,
                                                                      @NonNull Factory<T> factory) {
        return createPoolable(new Pools.SimplePool<T>(size), factory);
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createPoolableQueue(int size,
                                                                      @NonNull Factory<T> factory) {
        return createPoolable(new Pools.SynchronizedPool<T>(size), factory);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        // Keeps at most 20 idle lists.
        return createListPool(DEFAULT_POOL_SIZE);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool(int size) {
        Pools.SynchronizedPool<List<T>> pool = new Pools.SynchronizedPool<List<T>>(
                size);
        Factory<List<T>> factory = new Factory<List<T>>() {
            @NonNull
            @Override
            public List<T> create() {
                return new ArrayList<T>();
            }
        };
        Resetter<List<T>> resetter = new Resetter<List<T>>() {
            @Override
            public void reset(@NonNull List<T> object) {
                // Clearing on release hands the next acquirer an empty list.
                object.clear();
            }
        };

        return new ResettingPool<List<T>>(pool, factory, resetter);
    }

    @NonNull
    public static <T> Pools.Pool<T> createPool(@NonNull Pools.Pool<T> pool,
                                                 @NonNull Factory<T> factory,
                                                 @NonNull Resetter<T> resetter) {
        return new ResettingPool<T>(pool, factory, resetter);
    }

    public static final class ResettingPool<T> implements Pools.Pool<T> {
        public final Pools.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public ResettingPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory,
                      @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // An empty backing pool is not an error: a new object is made, and it is logged only
            // when verbose logging is enabled for the tag.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Marks the object as held again, so its throwIfReleased passes until the next
            // release.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // The object is marked released and reset before it goes back, and both happen even
            // when the backing pool is full and returns false, in which case the object is simply
            // not kept.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setReleased(true);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(@NonNull T object);
    }

    /**
     * Lets a pool flip an object's released flag and lets the object check it with
     * throwIfReleased.
     */
    public interface Poolable {
        @NonNull
        StateVerifier getStateVerifier();
    }
}
