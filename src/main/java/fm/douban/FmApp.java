package fm.douban;

/**
 * The Application of the oldest player (fm.douban.*, app/RadioActivity and its screens), under
 * {@code com.talderex.radio.RadioApp}. It extends the older screens' {@link com.talderex.radio.FmApp},
 * so one Application object answers every generation's casts; the members this generation calls
 * ({@code PACKAGE_NAME}, {@code user_icon}, {@code getDefaultImageOption}, {@code terminate}, the
 * managers) are that class's.
 */
public class FmApp extends com.talderex.radio.FmApp {
}
