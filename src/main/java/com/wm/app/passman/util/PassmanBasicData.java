package com.wm.app.passman.util;

import com.wm.data.IData;
import com.wm.util.data.MemData;
import com.wm.util.data.Objects;

/**
 * In-memory IData that can only be built through create, because the constructor is private.
 */
public class PassmanBasicData extends MemData
{
   private PassmanBasicData()
   {
   }

   public static IData create()
   {
      return new PassmanBasicData();
   }

   public MemData newInstance()
   {
      // Copying through newInstance is refused.
      throw new UnsupportedOperationException("you can't do this!");
   }

   public boolean equals(Object o)
   {
		      // Equality is by content against any IData, not only this class.
		      return (o instanceof IData) ? Objects.dataCompare(this, (IData)o) : false;
   }
}
