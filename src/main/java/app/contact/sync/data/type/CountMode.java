package app.contact.sync.data.type;

import app.core.EnumUtil;

/**
 * values are stored in XML by their code. DO NOT CHANGE THE ORDER
 */

public enum CountMode
{
   /**
    * Codes follow declaration order, so cntUnknown is 0. ValueEntry reads that value when typ is
    * missing.
    */
   cntUnknown,
   cntCodeAtRegistration;
   // ---------------------------
   // accessor
   // ---------------------------
   public static final CountMode  fromInt   (final int                   key)
   {
      return (EnumUtil.fromCode(values( ), key));
   }

   public static final int        toInt     (final CountMode       val)
   {
      return (EnumUtil.toCode(val));
   }

   public static final CountMode  next      (final CountMode       val)
   {
      return (EnumUtil.nextValue(values( ), val));
   }
   // ---------------------------
}
