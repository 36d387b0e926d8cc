/*
 * Turns a parameter object into key-value query pairs by reflection. Each field of the concrete
 * class that carries QueryParameter adds its annotation value as the key and the String.valueOf
 * text of its value as the value.
 */
package jp.quavalor.appbox.core.sdk.net;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * URLパラメータの基本となるクラスです。
 * このクラスを継承し、APIドキュメントに沿ってクエリパラメータのフィールドを作成することで
 * リクエスト用パラメータクラスを生成できます。
 */
public abstract class BaseRequestParameters {

    /**
     * URLのクエリパラメータを表すクラスです。
     * キーと値のセットを表現します。
     */
    public static class Query {
        public final String key;
        public final String value;

        public Query(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * クエリパラメータを取得して返します。<br />
     * フィールドのリフレクションを用いてクエリパラメータ化します。<br />
     * @return クエリパラメータのリスト
     */
    public List<Query> toQueryList() {
        List<Query> queryList = new ArrayList<>();
        // getDeclaredFields covers only the concrete class, not inherited fields, and its order is
        // not specified, so the order of pairs may vary. A field whose access fails is left out,
        // and the other fields are still processed.
        for (Field field : this.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                QueryParameter annotation = field.getAnnotation(QueryParameter.class);
                if (annotation != null) {
                    Object value = field.get(this);
                    // Null fields are skipped. A List adds one pair per element under the same
                    // key, so a list of 1 and 2 under key ids gives ids=1 and ids=2, while a null
                    // element becomes the text null.
                    if (value != null) {
                        String key = annotation.value();
                        if (value instanceof List) {
                            List<Object> list = (List<Object>) value;
                            for (Object o : list) {
                                queryList.add(new Query(key, String.valueOf(o)));
                            }
                        } else {
                            queryList.add(new Query(key, String.valueOf(value)));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return queryList;
    }
}
