package com.wm.app.passman.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Expiry of a password changed on a given date and valid for a number of calendar days.
 * <ul>
 * <li>The expiration date is the last-changed date plus the interval in calendar days; the
 *     password is expired from that moment on.</li>
 * <li>An interval of 0 days means the password never expires: there is no expiration date, it is
 *     never expired nor about to expire, and the days left are Integer.MAX_VALUE.</li>
 * <li>It is about to expire during the last WARNING_DAYS (14) days before the expiration date.</li>
 * </ul>
 */
public class ExpirationInterval
{
   /** Days before the expiration date during which the password is about to expire. */
   public static final int WARNING_DAYS = 14;

   private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

   private Date _expirationDate;

   public ExpirationInterval(Date inLastChanged, int inDays)
   {
      _expirationDate = calculateExpirationDate(inLastChanged, inDays);
   }

   /**
    * Gives the last-changed date plus the days, or null when the days are 0 or the date is null.
    */
   public static Date calculateExpirationDate(Date inLastChanged, int inDays)
   {
      if ((inLastChanged == null) || (inDays == 0))
         return null;
      Calendar cal = Calendar.getInstance();
      cal.setTime(inLastChanged);
      cal.add(Calendar.DAY_OF_MONTH, inDays);
      return cal.getTime();
   }

   public boolean isExpired(Date inNow)
   {
      return (_expirationDate != null) && !inNow.before(_expirationDate);
   }

   public boolean isAboutToExpire(Date inNow)
   {
      return !isExpired(inNow) && (daysTilExpiration(inNow) < WARNING_DAYS);
   }

   /**
    * Whole days from now until the expiration date; negative once it has passed.
    */
   public int daysTilExpiration(Date inNow)
   {
      if (_expirationDate == null)
         return Integer.MAX_VALUE;
      return (int) Math.floorDiv(_expirationDate.getTime() - inNow.getTime(), MILLIS_PER_DAY);
   }
}
