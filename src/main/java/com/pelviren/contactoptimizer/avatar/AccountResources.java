/*
 * Static helpers that turn contact and account data into display pieces: a circular, ringed avatar
 * bitmap, an account's authenticator icon with a default fallback, a photo downloaded and
 * re-encoded as PNG bytes, and names split or joined on whitespace. Two static maps, one for phone
 * type codes and one for email type codes, back label lookups in both directions. Each method
 * stands alone, with no order of calls needed.
 */
package com.pelviren.contactoptimizer.avatar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.model.PhotoData;
import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.model.StructuredName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class with methods for working with resources from third party accounts
 * 
 */
public class AccountResources {


  public static final int AVATAR_SIZE = 720;

  /**
   * Phone type code to English label; every label is distinct, so the reverse scan in getTypeCode
   * finds at most one code.
   */
  private static final Map<Integer, String> TYPE_LABELS;
  /**
   * Email type code to label, used by the "generic" lookups.
   */
  private static final Map<Integer, String> GENERIC_LABELS;

  static {
    TYPE_LABELS = new HashMap<Integer, String>();

    TYPE_LABELS.put(Phone.TYPE_ASSISTANT, "Assistant");
    TYPE_LABELS.put(Phone.TYPE_CALLBACK, "Callback");
    TYPE_LABELS.put(Phone.TYPE_CAR, "Car");
    TYPE_LABELS.put(Phone.TYPE_COMPANY_MAIN, "Company main");
    TYPE_LABELS.put(Phone.TYPE_CUSTOM, "Custom");
    TYPE_LABELS.put(Phone.TYPE_FAX_HOME, "Fax home");
    TYPE_LABELS.put(Phone.TYPE_FAX_WORK, "Fax work");
    TYPE_LABELS.put(Phone.TYPE_HOME, "Home");
    TYPE_LABELS.put(Phone.TYPE_ISDN, "ISDN");
    TYPE_LABELS.put(Phone.TYPE_MAIN, "Main");
    TYPE_LABELS.put(Phone.TYPE_MMS, "Mms");
    TYPE_LABELS.put(Phone.TYPE_MOBILE, "Mobile");
    TYPE_LABELS.put(Phone.TYPE_OTHER, "Other");
    TYPE_LABELS.put(Phone.TYPE_OTHER_FAX, "Other fax");
    TYPE_LABELS.put(Phone.TYPE_PAGER, "Page");
    TYPE_LABELS.put(Phone.TYPE_RADIO, "Radio");
    TYPE_LABELS.put(Phone.TYPE_TELEX, "Telex");
    TYPE_LABELS.put(Phone.TYPE_TTY_TDD, "TTY_TDD");
    TYPE_LABELS.put(Phone.TYPE_WORK, "Work");
    TYPE_LABELS.put(Phone.TYPE_WORK_MOBILE, "Work mobile");
    TYPE_LABELS.put(Phone.TYPE_WORK_PAGER, "Work pager");

    GENERIC_LABELS = new HashMap<Integer, String>();
    GENERIC_LABELS.put(Email.TYPE_CUSTOM, "Custom");
    GENERIC_LABELS.put(Email.TYPE_HOME, "Home");
    GENERIC_LABELS.put(Email.TYPE_MOBILE, "Mobile");
    GENERIC_LABELS.put(Email.TYPE_OTHER, "Other");
    GENERIC_LABELS.put(Email.TYPE_WORK, "Work");
  }

  public static Bitmap createCircularAvatar(Bitmap bitmap, Context context, int size, int color,
      int circle_border_width) {
    if (bitmap == null) {
      return null;
    }
    // The output is a square of size by size with an alpha channel, so the area outside the circle
    // can stay transparent.
    Bitmap roundedBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    // Scaled without filtering to exactly size by size, so a non-square source is stretched rather
    // than cropped.
    Bitmap bmp = Bitmap.createScaledBitmap(bitmap, size, size, false);
    Canvas canvas = new Canvas(roundedBitmap);
    Paint paint = new Paint();
    Rect rect = new Rect(0, 0, size, size);

    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(0xff424242);
    // The grey circle acts only as a mask; its colour never shows, because SRC_IN below replaces
    // it with bitmap pixels.
    canvas.drawCircle(rect.centerX(), rect.centerY(), rect.height() / 2, paint);

    // SRC_IN keeps source pixels only where the circle already has alpha, so the corners stay
    // transparent.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bmp, rect, rect, paint);

    // color and circle_border_width are resource ids, resolved here to a colour and a pixel
    // dimension.
    paint.setColor(context.getResources().getColor(color));
    paint.setStyle(Paint.Style.STROKE);

    float circle_border_width_value = context.getResources().getDimension(circle_border_width);

    paint.setStrokeWidth(circle_border_width_value);
    // The mask mode is cleared so the ring paints normally on top of the image.
    paint.setXfermode(null);


    // A stroke is centred on its path, so the radius is cut by half the width to keep the ring
    // inside the bitmap: size 720 with an 8px border gives radius 356, a stroke from 352 to 360,
    // and 360 is the edge.
    canvas.drawCircle(rect.centerX(), rect.centerY(),
        (rect.height() - circle_border_width_value) / 2, paint);

    return roundedBitmap;
  }

  /**
   * Picks the first authenticator whose type equals the account's type and loads its icon from
   * that package; only the type is compared, not the name. With no match, or when the package
   * yields no drawable, R.drawable.ic_default is returned.
   */
  public static Drawable getAccountIcon(Account account, Context context) {
    AuthenticatorDescription[] accounts =
        AccountManager.get(context).getAuthenticatorTypes();
    PackageManager pm = context.getPackageManager();
    Drawable icon = null;
    for (AuthenticatorDescription desc : accounts) {
      if (desc.type.equals(account.type)) {
        icon = pm.getDrawable(desc.packageName, desc.iconId, null);
        break;
      }
    }
    if (icon == null) {
      icon = context.getResources().getDrawable(R.drawable.ic_default);
    }
    return icon;
  }
  /**
   * Picasso's get() loads synchronously, so this blocks and must run off the main thread. An empty
   * URL or a failed load both give width 0 and null bytes; only the width is recorded, not the
   * height.
   */
  public static PhotoData fetchPhoto(Context context, String avatarUrl) {
    if(TextUtils.isEmpty(avatarUrl)){
      return new PhotoData(0, null);
    }

    ByteArrayOutputStream baos = null;
    byte[] photo = null;
    int mWidth = 0;

      try {
          Bitmap bitmap = Picasso.with(context).load(avatarUrl).get();
      baos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
      photo = baos.toByteArray();

      mWidth = bitmap.getWidth();

    } catch (IOException e) {
      // loading failed; return whatever was read so far
    } finally {
      if (baos != null)
        try {
          baos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
    return new PhotoData(mWidth, photo);
  }
  /**
   * Splits on runs of whitespace: the first word is the given name, the second is the middle name
   * only when there are three or more words, and the rest join into the family name. "John Ronald
   * Reuel Tolkien" gives John / Ronald / "Reuel Tolkien"; "Jane Doe" gives Jane / "" / Doe. A
   * leading space yields an empty first element, so " Jane Doe" becomes "" / Jane / Doe.
   */
  public static StructuredName splitName(String displayName) {

    String first = "";
    String middle = "";
    String last = "";

    if (TextUtils.isEmpty(displayName)) {
      return new StructuredName("", "", "", "");
    }
    String[] nameElems = displayName.split("\\s+");
    for (int i = 0; i < nameElems.length; i++) {
      if (i == 0) {
        first = nameElems[i];
      } else if (i == 1 && nameElems.length > 2) {
        middle = nameElems[i];
      } else if (i >= 1 && TextUtils.isEmpty(last)) {
        last = nameElems[i];
      } else {
        last += " " + nameElems[i];
      }
    }
    // The family name is passed before the middle name.
    return new StructuredName(displayName, first, last, middle);
  }

  /**
   * Unknown codes fall back to the "Custom" label rather than null.
   */
  public static String getTypeLabel(int type) {
    String label = TYPE_LABELS.get(type);
    if (label == null) {
      label = TYPE_LABELS.get(Phone.TYPE_CUSTOM);
    }
    return label;
  }

  /**
   * Returns formatted display name
   * 
   * @param name structured name
   */
  public static String formatDisplayName(StructuredName name) {
    StringBuilder sb = new StringBuilder();
    if (!TextUtils.isEmpty(name.getGivenName())) {
      sb.append(name.getGivenName());
    }
    if (!TextUtils.isEmpty(name.getMiddleName())) {
      // A space is added only when something precedes it, so a name with just a family name "Doe"
      // gives "Doe" with no leading space.
      if (sb.length() != 0) {
        sb.append(" ");
      }
      sb.append(name.getMiddleName());
    }
    if (!TextUtils.isEmpty(name.getFamilyName())) {
      if (sb.length() != 0) {
        sb.append(" ");
      }
      sb.append(name.getFamilyName());
    }
    return sb.toString();
  }

  /**
   * Order follows HashMap iteration, not the order of the puts above.
   */
  public static Collection<String> getTypeLabels() {
    return TYPE_LABELS.values();
  }

  /**
   * Fills the caller's map with one icon per account type and returns that same map. Raw contacts
   * missing an account name or type are skipped, and a type already present is not looked up
   * again, so a map reused across calls works as a cache. A null list returns the map unchanged.
   */
  public static HashMap<String, Drawable> loadAccountIcons(List<RawContact> rawContacts,
      Context context, HashMap<String, Drawable> accountIcons) {
    if (rawContacts != null) {
      for (RawContact rawContact : rawContacts) {
        String accountName = rawContact.getAccountName();
        String accountType = rawContact.getAccountType();
        if (!TextUtils.isEmpty(accountType) && !TextUtils.isEmpty(accountName)) {
          if (!accountIcons.containsKey(accountType)) {
            Account account = new Account(accountName, accountType);
            Drawable icon = AccountResources.getAccountIcon(account, context);
            accountIcons.put(accountType, icon);
          }
        }
      }
    }
    return accountIcons;
  }

  /**
   * Linear reverse lookup with an exact, case-sensitive match; an unknown or null label returns 0,
   * the value of TYPE_CUSTOM. A round trip holds: getTypeLabel(TYPE_PAGER) is "Page", and "Page"
   * maps back to TYPE_PAGER.
   */
  public static int getTypeCode(String typeLabel) {
    for (Map.Entry<Integer, String> entry : TYPE_LABELS.entrySet()) {
      if (entry.getValue().equals(typeLabel)) {
        return entry.getKey();

      }
    }
    return 0;
  }

  /**
   * Same fallback as getTypeLabel, over the email type codes.
   */
  public static String getGenericTypeLabel(int type) {
    String label = GENERIC_LABELS.get(type);
    if (label == null) {
      label = GENERIC_LABELS.get(Email.TYPE_CUSTOM);
    }
    return label;
  }

  public static Collection<String> getGenericTypeLabels() {
    return GENERIC_LABELS.values();
  }

  /**
   * Same reverse scan as getTypeCode; no match returns 0, which is TYPE_CUSTOM.
   */
  public static int getGenericTypeCode(String typeLabel) {
    for (Map.Entry<Integer, String> entry : GENERIC_LABELS.entrySet()) {
      if (entry.getValue().equals(typeLabel)) {
        return entry.getKey();

      }
    }
    return 0;
  }

}
