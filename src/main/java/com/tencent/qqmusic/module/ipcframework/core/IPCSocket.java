/*
 * Moves IPCData envelopes between processes and dispatches them to Java methods by reflection. On
 * the calling side, request may serve results from an IPCCache or store them there under a per-key
 * lock, then packs, transacts and unpacks through the IBridge. On the receiving side, response
 * unpacks, resolves and invokes the named method, puts the return value in as the single data
 * element, and packs the envelope back. Targets come first from methods registered with addMethod
 * or addStaticMethod, then from the methodProvider object. Failures are caught and returned as
 * FAIL envelopes carrying the exception instead of being thrown to the caller.
 */
package com.tencent.qqmusic.module.ipcframework.core;

import com.tencent.blackkey.common.reflect.MethodInvoker;
import com.tencent.qqmusic.module.ipcframework.cache.IPCCache;
import com.tencent.qqmusic.module.ipcframework.exception.IPCException;
import com.tencent.qqmusic.module.ipcframework.exception.NullDataException;
import com.tencent.qqmusic.module.ipcframework.exception.TransactionException;
import com.tencent.qqmusic.module.ipcframework.toolbox.IPCLog;
import com.tencent.qqmusic.module.ipcframework.toolbox.NullPlaceholder;
import com.tencent.qqmusic.module.ipcframework.toolbox.TransactionErrorChecker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IPCSocket {
   private IPCCache cache;
   /**
    * Provider methods grouped by name. registerMethods builds this map on a background thread and
    * callMethod reads it; the field is volatile so other threads see the finished map. It stays
    * null until a build completes.
    */
   private volatile HashMap<String, ArrayList<Method>> methodCache;
   private IBridge bridge;
   private Object methodProvider;
   /**
    * Explicit registrations keyed by method name; overloads, and several receivers for one name,
    * share one list.
    */
   private HashMap<String, ArrayList<IPCSocket.MethodEntry>> registeredMethods;

   public IPCSocket() {
      this((IBridge)null, (Object)null);
   }

   /**
    * Registers its own onInvalidateCache first, so every socket can answer invalidateCache calls
    * from a peer even without a method provider.
    */
   public IPCSocket(IBridge bridge, Object methodProvider) {
      this.bridge = bridge;
      this.methodProvider = methodProvider;
      this.registeredMethods = new HashMap<>();
      this.addMethod(this, "onInvalidateCache", new Class[]{String.class});
   }

   /**
    * Resolves the method with getDeclaredMethod on targetClass, so only methods declared in that
    * exact class, not inherited ones, can be registered. A null receiver marks a static
    * registration. An entry equal to an existing one by MethodEntry.equals is not added again.
    */
   private void addMethodEntry(Class<?> targetClass, Object receiver, String name, Class<?>... parameterTypes) {
      Method declaredMethod;
      if (name != null && targetClass != null) {
         try {
            declaredMethod = targetClass.getDeclaredMethod(name, parameterTypes);
         } catch (Exception e) {
            IPCLog.e("IPCSocket", "[addMethod] %s", new Object[]{e.toString()});
            declaredMethod = null;
         }
      } else {
         declaredMethod = null;
      }

      if (declaredMethod != null) {
         IPCSocket.MethodEntry entry = new IPCSocket.MethodEntry(declaredMethod, targetClass, receiver);
         ArrayList<IPCSocket.MethodEntry> entries = this.registeredMethods.get(name);
         if (entries == null) {
            entries = new ArrayList<>();
            this.registeredMethods.put(name, entries);
         }

         String description = TransactionErrorChecker.describeMethod(entry.method);
         if (!entries.contains(entry)) {
            entries.add(entry);
            IPCLog.i("IPCSocket", "[addMethod] %s", new Object[]{description});
         }
      } else {
         IPCLog.e("IPCSocket", "[addMethod] Method is null.");
      }

   }

   /**
    * Resolves the target in this order: a matching registered entry, then the provider's cached
    * methods, then an exact getDeclaredMethod lookup, then a looser scan of all declared methods.
    * It then invokes the target, replaces the arguments in data with the single result, and
    * returns the same envelope.
    */
   private IPCData callMethod(IPCData data) throws IPCException {
      String methodName = data.getMethod();
      if (methodName == null || "".equals(methodName.trim())) {
         throw new IPCException("Method name is empty");
      }

      Class[] dataTypes = data.getDataTypes();
      Method target;
      Object registeredReceiver;
      try {
         ArrayList<IPCSocket.MethodEntry> entries = this.registeredMethods.get(methodName);
         target = null;
         registeredReceiver = null;
         if (entries != null && entries.size() > 0) {
            Iterator<IPCSocket.MethodEntry> iterator = entries.iterator();

            // The loop does not stop at a match, so when several registered entries match, the
            // last one in the list is used.
            while(iterator.hasNext()) {
               IPCSocket.MethodEntry entry = iterator.next();
               if (this.matchMethod(entry.method, methodName, data.getDataTypes())) {
                  target = entry.method;
                  registeredReceiver = entry.receiver;
               }
            }
         }
      } catch (Exception e) {
         throw new IPCException(e);
      }

      Object receiver = this.methodProvider;
      // Without a registered match the provider is required; with neither, there is nothing to
      // invoke.
      if (receiver == null && target == null) {
         throw new IPCException("No MethodProvider found.");
      }

      if (target == null) {
         try {
            // Reads the volatile field once, so the map cannot change between the null check and
            // the lookup.
            HashMap<String, ArrayList<Method>> currentCache = this.methodCache;
            if (currentCache != null) {
               ArrayList<Method> cachedMethods = currentCache.get(methodName);
               if (cachedMethods != null && cachedMethods.size() > 0) {
                  Iterator<Method> iterator = cachedMethods.iterator();

                  while(iterator.hasNext()) {
                     Method candidate = iterator.next();
                     if (this.matchMethod(candidate, methodName, dataTypes)) {
                        target = candidate;
                        break;
                     }
                  }
               }
            }

            if (target == null) {
               // Exact lookup: the parameter types must equal dataTypes, so a subtype argument or
               // a NullPlaceholder argument throws NoSuchMethodException and goes to the scan
               // below.
               target = this.methodProvider.getClass().getDeclaredMethod(methodName, dataTypes);
               IPCLog.d("IPCSocket", "[callMethod] Method found from getDeclaredMethod");
            }
         } catch (NoSuchMethodException e) {
            // The scan uses matchMethod, which also accepts subtypes and nulls. For example, a
            // String argument matches m(CharSequence) because CharSequence is assignable from
            // String. With no arguments there is no looser match to try.
            if (dataTypes != null && dataTypes.length > 0) {
               for (Method candidate : this.methodProvider.getClass().getDeclaredMethods()) {
                  if (this.matchMethod(candidate, methodName, dataTypes)) {
                     IPCLog.d("IPCSocket", "[callMethod] Method found from getDeclaredMethods");
                     target = candidate;
                     break;
                  }
               }
            }
         } catch (Exception e) {
            throw new IPCException(e);
         }
      } else {
         // A registered static method has a null receiver, which reflection ignores for static
         // calls.
         receiver = registeredReceiver;
      }

      if (target == null) {
         throw new IPCException("No method found.");
      }

      try {
         // Lets private provider and registered methods be invoked.
         target.setAccessible(true);
         Object result = MethodInvoker.invoke(target, receiver, data.getData());
         // removeData clears both arrays first, so setData builds fresh types for the result; the
         // reply carries only the return value, not the arguments.
         data.removeData();
         data.setData(new Object[]{result});
         return data;
      } catch (Exception e) {
         throw new IPCException(e);
      }
   }

   /**
    * True only for the eight primitive value classes; void is not counted.
    */
   private boolean isPrimitiveType(Class type) {
      boolean primitive;
      if (type != Boolean.TYPE && type != Integer.TYPE && type != Long.TYPE && type != Short.TYPE && type != Byte.TYPE && type != Double.TYPE && type != Float.TYPE && type != Character.TYPE) {
         primitive = false;
      } else {
         primitive = true;
      }

      return primitive;
   }

   /**
    * A method matches when its name is equal and its parameter count equals the argument count,
    * with null argTypes counting as zero. In addition, each argument type must be equal by
    * isClassEquals or assignable to its parameter, subject to the null rule below.
    */
   private boolean matchMethod(Method method, String name, Class[] argTypes) {
      Class[] paramTypes = method.getParameterTypes();
      int argCount;
      if (argTypes != null) {
         argCount = argTypes.length;
      } else {
         argCount = 0;
      }

      int paramCount;
      if (paramTypes != null) {
         paramCount = paramTypes.length;
      } else {
         paramCount = 0;
      }

      if (!method.getName().equals(name)) {
         return false;
      } else if (argCount != paramCount) {
         return false;
      } else {
         for(int index = 0; index < argCount; ++index) {
            // A null argument matches any non-primitive parameter
            if (!TransactionErrorChecker.isClassEquals(argTypes[index], paramTypes[index]) && !paramTypes[index].isAssignableFrom(argTypes[index]) && (argTypes[index] != NullPlaceholder.class || this.isPrimitiveType(paramTypes[index]))) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Clears methodCache first, so callMethod stops using the previous provider's map and falls
    * back to reflection lookups. It then fills a fresh map on a new thread and publishes it in one
    * assignment. If listing the methods throws, methodCache stays null.
    */
   private void registerMethods(final Object provider) {
      if (provider != null) {
         (new Thread(new Runnable() {
            @Override
            public void run() {
               IPCSocket.this.methodCache = null;
               HashMap<String, ArrayList<Method>> built = new HashMap<>();

               try {
                  for (Method method : provider.getClass().getDeclaredMethods()) {
                     String name = method.getName();
                     ArrayList<Method> methods = built.get(name);
                     if (methods == null) {
                        methods = new ArrayList<>();
                        built.put(name, methods);
                     }

                     methods.add(method);
                  }

                  IPCSocket.this.methodCache = built;

                  IPCLog.i("IPCSocket", "[registerMethods] RegisterMethods finished.");
               } catch (Exception e) {
                  IPCLog.e("IPCSocket", "[registerMethods] %s", new Object[]{e.toString()});
               }

            }
         }, "IPC-Register-Method-Thread")).start();
      } else {
         IPCLog.e("IPCSocket", "[registerMethods] MethodProvider is null");
      }
   }

   /**
    * Builds the same MethodEntry as addMethodEntry and removes the equal one from the list for the
    * method's name. A method or entry that is not found changes nothing, and an emptied list stays
    * in the map.
    */
   private void removeMethodEntry(Class<?> targetClass, Object receiver, String name, Class<?>... parameterTypes) {
      Method declaredMethod;
      if (name != null && targetClass != null) {
         try {
            declaredMethod = targetClass.getDeclaredMethod(name, parameterTypes);
         } catch (Exception e) {
            IPCLog.e("IPCSocket", "[removeMethod] %s", new Object[]{e.toString()});
            declaredMethod = null;
         }
      } else {
         declaredMethod = null;
      }

      if (declaredMethod != null) {
         IPCSocket.MethodEntry entry = new IPCSocket.MethodEntry(declaredMethod, targetClass, receiver);
         ArrayList<IPCSocket.MethodEntry> entries = this.registeredMethods.get(declaredMethod.getName());
         if (entries != null && entries.contains(entry)) {
            entries.remove(entry);
            IPCLog.i("IPCSocket", "[removeMethod] %s", new Object[]{TransactionErrorChecker.describeMethod(entry.method)});
         }
      }

   }

   /**
    * oneWay is read before the transact call because data is reassigned. A one-way call returns
    * the transact result without unpack.
    */
   private IPCData transactData(IPCData data) throws IPCException {
      boolean oneWay = data.isOneWay();
      data = this.bridge.transact(this.bridge.pack(data));
      if (!oneWay) {
         data = this.bridge.unpack(data);
      }

      return data;
   }

   /**
    * The method is looked up on the receiver's runtime class, so it must be declared there rather
    * than in a superclass.
    */
   public void addMethod(Object receiver, String name, Class<?>... parameterTypes) {
      if (receiver != null) {
         this.addMethodEntry(receiver.getClass(), receiver, name, parameterTypes);
      } else {
         IPCLog.e("IPCSocket", "[addMethod] Receiver is null");
      }

   }

   public void addStaticMethod(Class<?> targetClass, String name, Class<?>... parameterTypes) {
      this.addMethodEntry(targetClass, (Object)null, name, parameterTypes);
   }

   public void clearCaches() {
      if (this.cache != null) {
         this.cache.clear();
      }

   }

   public IBridge getBridge() {
      return this.bridge;
   }

   public Object getMethodProvider() {
      return this.methodProvider;
   }

   /**
    * Asks the peer to run its onInvalidateCache with this key and returns the peer's int result.
    * The result is 0 when the call fails, and -2 when the peer could not get its lock.
    */
   public int invalidateCache(String cacheKey) {
      return this.method("onInvalidateCache").args(new Object[]{cacheKey}).call(Integer.TYPE, 0);
   }

   public IPCData method(String name) {
      return this.method(name, (String)null);
   }

   public IPCData method(String name, String cacheKey) {
      return (new IPCData(name, cacheKey)).setSocket(this);
   }

   public void notifyCacheChange(String cacheKey) {
      if (this.cache != null) {
         this.cache.notifyCacheChange(this, cacheKey);
      }

   }

   /**
    * Runs on the side that receives invalidateCache. Passes 1000L as the tryLock timeout, then
    * returns the cache's invalidate result. It returns -2 when the lock was not obtained and 0
    * when no cache is set. The lock is released only if it was taken.
    */
   public int onInvalidateCache(String cacheKey) {
      int result = 0;
      if (this.cache != null) {
         boolean locked = false;

         try {
            locked = this.cache.tryLock(cacheKey, 1000L);
            if (locked) {
               result = this.cache.invalidate(cacheKey);
            } else {
               IPCLog.e("IPCSocket", "[%s][onInvalidateCache] tryLock fail", new Object[]{cacheKey});
               result = -2;
            }
         } finally {
            if (locked) {
               this.cache.unlock(cacheKey);
            }

         }
      }

      return result;
   }

   public void removeMethod(Object receiver, String name, Class<?>... parameterTypes) {
      if (receiver != null) {
         this.removeMethodEntry(receiver.getClass(), receiver, name, parameterTypes);
      } else {
         IPCLog.e("IPCSocket", "[removeMethod] Receiver is null");
      }

   }

   public void removeStaticMethod(Class<?> targetClass, String name, Class<?>... parameterTypes) {
      this.removeMethodEntry(targetClass, (Object)null, name, parameterTypes);
   }

   /**
    * Does not throw: a null envelope becomes a new FAIL envelope, and any caught IPCException
    * turns the same envelope into a FAIL with its data removed.
    */
   public IPCData request(IPCData data) {
      try {
         if (data == null) {
            throw new NullDataException();
         }

         if (this.bridge == null) {
            throw new IPCException("No bridge found.");
         }

         // Cache path, taken only for needCache envelopes when a cache is set. Under the key's
         // lock, a hit fills data from the cache and sets SUCCESS without any transaction, while a
         // miss transacts and stores the reply's data only on SUCCESS. If the lock is not
         // obtained, the call still goes through but its reply is not cached.
         if (data.needCache() && this.cache != null) {
            String cacheKey = data.getCacheKey();
            boolean locked = false;

            try {
               locked = this.cache.lock(cacheKey);
               if (locked) {
                  Object[] cached = this.cache.get(cacheKey);
                  if (cached != null) {
                     data.setData(cached).setCode(IPCData.Code.SUCCESS);
                  } else {
                     data = this.transactData(data);
                     if (data != null && data.getCode() == IPCData.Code.SUCCESS) {
                        this.cache.put(cacheKey, data.getData());
                     } else if (data == null) {
                        // A null reply on a cache miss is turned into a failure envelope by the
                        // NullDataException handler.
                        throw new NullDataException();
                     }
                  }
               } else {
                  IPCLog.e("IPCSocket", "[%s][request] Lock fail", new Object[]{cacheKey});
                  data = this.transactData(data);
               }
            } finally {
               if (locked) {
                  this.cache.unlock(cacheKey);
               }

            }
         } else {
            data = this.transactData(data);
         }
      } catch (NullDataException e) {
         IPCData failed = new IPCData(e);
         IPCLog.e("IPCSocket", "[request] %s", new Object[]{e.getMessage()});
         data = failed;
      } catch (TransactionException e) {
         // A transport failure clears every cached entry, not only this key, before the failure is
         // recorded on the envelope.
         this.clearCaches();
         data.removeData().setException(e);
         IPCLog.e("IPCSocket", "[%s][request] %s", new Object[]{data.getMethod(), e.getMessage()});
      } catch (IPCException e) {
         data.removeData().setException(e);
         IPCLog.e("IPCSocket", "[%s][request] %s", new Object[]{data.getMethod(), e.getMessage()});
      }

      return data;
   }

   /**
    * Receiving side: unpacks, invokes the method unless skipMethodCall is set, and packs the
    * envelope back with SUCCESS. A one-way request returns null instead of a reply.
    */
   public IPCData response(IPCData data) {
      try {
         if (data == null) {
            throw new NullDataException();
         }

         if (this.bridge == null) {
            throw new IPCException("No bridge found.");
         }

         data = this.bridge.unpack(data);
         boolean oneWay = data.isOneWay();
         // For cacheable requests, the method runs while the key's lock is held, and then
         // cache.active is called for the key. If the lock fails, the method still runs and only a
         // log line records the failure.
         if (data.needCache() && this.cache != null) {
            String cacheKey = data.getCacheKey();
            boolean locked = false;

            try {
               locked = this.cache.lock(cacheKey);
               if (!data.skipCallMethod()) {
                  this.callMethod(data);
                  this.cache.active(cacheKey);
               }

               if (!locked) {
                  IPCLog.e("IPCSocket", "[%s][response] Lock fail", new Object[]{cacheKey});
               }
            } finally {
               if (locked) {
                  this.cache.unlock(cacheKey);
               }

            }
         } else if (!data.skipCallMethod()) {
            this.callMethod(data);
         }

         if (oneWay) {
            return null;
         }

         data = this.bridge.pack(data);
         if (data == null) {
            throw new NullDataException();
         }

         return data.setCode(IPCData.Code.SUCCESS);
      } catch (NullDataException e) {
         IPCData failed = new IPCData(e);
         IPCLog.e("IPCSocket", "[response.NullDataException] %s", new Object[]{e.getMessage()});
         data = failed;
      } catch (IPCException e) {
         data.removeData().setException(e);
         IPCLog.e("IPCSocket", "[%s][response.IPCException] %s", new Object[]{data.getMethod(), e.getMessage()});
      }

      return data;
   }

   public void setBridge(IBridge bridge) {
      this.bridge = bridge;
   }

   public void setCache(IPCCache cache) {
      this.cache = cache;
   }

   /**
    * Replacing the provider also restarts the background build of methodCache for it. The
    * constructor that takes a provider does not start this build, so its lookups use reflection
    * alone until this setter is called.
    */
   public void setMethodProvider(Object methodProvider) {
      this.methodProvider = methodProvider;
      this.registerMethods(methodProvider);
   }

   /**
    * Pairs a resolved Method with the object it is called on, or with its class for static
    * methods.
    */
   private class MethodEntry {
      public final Method method;
      public final Object receiver;
      public final Class<?> targetClass;

      public MethodEntry(Method method, Class<?> targetClass, Object receiver) {
         this.targetClass = targetClass;
         this.method = method;
         this.receiver = receiver;
      }

      @Override
      public boolean equals(Object other) {
         if (other == null) {
            return false;
         } else if (!(other instanceof IPCSocket.MethodEntry)) {
            return false;
         } else {
            IPCSocket.MethodEntry entry = (IPCSocket.MethodEntry)other;
            if (!this.method.equals(entry.method)) {
               return false;
            }

            // Instance methods compare by receiver, static ones by declaring class
            return this.receiver != null && this.receiver.equals(entry.receiver) || this.receiver == null && this.targetClass.equals(entry.targetClass);
         }
      }
   }
}
