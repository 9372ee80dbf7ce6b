/*
 * Builds an iContext from "$user", then prints a second iContext built from the first one's
 * getRfc3066() value.
 */
import com.wm.g11n.util.iContext;

public class TEST {

  public TEST() {
  }

  public static void main(String[] args)
  {
    try{
      iContext iContext = new iContext("$user");
      System.out.println(new iContext(iContext.getRfc3066()));

    }
    catch (Exception e) {
      e.printStackTrace();
      System.exit(0);
    }
  }
}
