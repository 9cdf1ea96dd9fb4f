package com.renvetro.everiosync4moverio.platform.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * やり取りするデータ用のクラス
 * 各種パラメータを保持する。
 */
public class DataBundle implements Parcelable {
    /**
     * {@link DataBundle}を生成するための{@link android.os.Parcelable.Creator}インスタンス
     */
    public static final Parcelable.Creator<DataBundle> CREATOR = new Parcelable.Creator<DataBundle>() {
        // Pairs with writeToParcel, which writes only the Bundle.
        public DataBundle createFromParcel(Parcel in) {
            return new DataBundle(in);
        }

        public DataBundle[] newArray(int size) {
            return new DataBundle[size];
        }
    };

    /**
     * データを格納しておくBundleクラスインスタンス
     * @see {@link android.os.Bundle}
     */
    private final Bundle bundle;

    /**
     * 空のデータを生成する。
     */
    public DataBundle() {
        bundle = new Bundle();
    }

    /**
     * データのコピーに利用する以外new禁止
     * 
     * @param data
     *            コピーするもの
     */
    public DataBundle(final DataBundle data) {
        // Builds a new Bundle from the source's mappings, so later puts on either object do not
        // affect the other. A null source yields an empty bundle.
        if (data != null) {
            bundle = new Bundle(data.bundle);
        } else {
            bundle = new Bundle();
        }
    }

    /**
     * {@link android.os.Parcel}から生成するための{@link DataBundle}コンストラクタ
     * @param in {@link android.os.Parcel}
     */
    private DataBundle(final Parcel in) {
        if (in != null) {
            // Reads exactly what writeToParcel wrote with writeBundle, so the two must stay
            // paired.
            bundle = in.readBundle();
        } else {
            bundle = new Bundle();
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flag) {
        out.writeBundle(bundle);
    }

    /**
     * 対象のキーを保持しているかチェックする。
     * 
     * @param key
     *            キー
     * @return true:あった false:なかった
     */
    public boolean containsKey(final String key) {
        return bundle.containsKey(key);
    }

    /**
     * 対象のキーのboolean値を取得する。
     * 
     * @param key
     *            キー
     * @return 対象のキーのboolean値
     */
    public boolean getBool(final String key) {
        // Returns false when the key is absent or holds another type.
        return bundle.getBoolean(key);
    }

    /**
     * 対象のキーでboolean値を格納する。
     * 
     * @param key
     *            キー
     * @param value
     *            格納する値
     */
    public void putBool(final String key, final boolean value) {
        bundle.putBoolean(key, value);
    }

    /**
     * 対象のキーのint値を取得する。
     * 
     * @param key
     *            キー
     * @return 対象のキーのint値
     */
    public int getInt(final String key) {
        // Returns 0 when the key is absent or holds another type.
        return bundle.getInt(key);
    }

    /**
     * 対象のキーでint値を格納する。
     * 
     * @param key
     *            キー
     * @param value
     *            格納する値
     */
    public void putInt(final String key, final int value) {
        bundle.putInt(key, value);
    }

    /**
     * 対象のキーのint{}値を取得する。
     * 
     * @param key
     *            キー
     * @return 対象のキーのint配列
     */
    public int[] getIntArray(final String key) {
        // Returns null when the key is absent. The same holds for the String and String array
        // getters.
        return bundle.getIntArray(key);
    }

    /**
     * 対象のキーでint{}値を格納する。
     * 
     * @param key
     *            キー
     * @param value
     *            格納する値
     */
    public void putIntArray(final String key, final int[] value) {
        bundle.putIntArray(key, value);
    }

    /**
     * 対象のキーのString値を取得する。
     * 
     * @param key
     *            キー
     * @return 対象のキーのString値
     */
    public String getString(final String key) {
        return bundle.getString(key);
    }

    /**
     * 対象のキーでString値を格納する。
     * 
     * @param key
     *            キー
     * @param value
     *            格納する値
     */
    public void putString(final String key, final String value) {
        bundle.putString(key, value);
    }

    /**
     * 対象のキーのString{}値を取得する。
     * 
     * @param key
     *            キー
     * @return 対象のキーのString配列
     */
    public String[] getStringArray(final String key) {
        return bundle.getStringArray(key);
    }

    /**
     * 対象のキーでString{}値を格納する。
     * 
     * @param key
     *            キー
     * @param value
     *            格納する値
     */
    public void putStringArray(final String key, final String[] value) {
        bundle.putStringArray(key, value);
    }

    /**
     * 対象のキーのdouble値を取得する。
     * 
     * @param key
     *            キー
     * @return 対象のキーのdouble値
     */
    public double getDouble(final String key) {
        // Returns 0.0 when the key is absent.
        return bundle.getDouble(key);
    }

    /**
     * 対象のキーでdouble値を格納する。
     * 
     * @param key
     *            キー
     * @param value
     *            格納する値
     */
    public void putDouble(final String key, final Double value) {
        // The boxed value is unboxed here, so value must not be null.
        bundle.putDouble(key, value);
    }

    /**
     * Equal when o is a DataBundle holding the same keys with equal values (arrays by content).
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof DataBundle)) {
            return false;
        }
        final Bundle other = ((DataBundle) o).bundle;
        if (!bundle.keySet().equals(other.keySet())) {
            return false;
        }
        for (String key : bundle.keySet()) {
            if (!Objects.deepEquals(bundle.get(key), other.get(key))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Equal bundles hold the same keys.
        return bundle.keySet().hashCode();
    }

    @Override
    public String toString() {
        // Prefixes the class name so the output is told apart from a plain Bundle dump.
        return this.getClass().getName() + ":" + bundle.toString();
    }
}
