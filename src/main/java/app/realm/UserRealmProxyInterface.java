/*
 * Declares the realmGet$/realmSet$ pair for each of the nine User fields that UserRealmProxy
 * implements. id uses a primitive int and cannot be null; userId, latitude and longitude are boxed
 * and may be null, as may the five strings.
 */
package app.realm;

/**
 * User 字段的 realmGet$/realmSet$ 访问接口
 */
public interface UserRealmProxyInterface {

    int realmGet$id();
    void realmSet$id(int value);

    Integer realmGet$userId();
    void realmSet$userId(Integer value);

    Double realmGet$latitude();
    void realmSet$latitude(Double value);

    Double realmGet$longitude();
    void realmSet$longitude(Double value);

    String realmGet$userPhone();
    void realmSet$userPhone(String value);

    String realmGet$merchantName();
    void realmSet$merchantName(String value);

    String realmGet$token();
    void realmSet$token(String value);

    String realmGet$adCode();
    void realmSet$adCode(String value);

    String realmGet$cityCode();
    void realmSet$cityCode(String value);
}
