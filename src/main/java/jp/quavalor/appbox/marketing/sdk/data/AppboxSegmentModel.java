/*
 * Holds a list of segments, each with options that carry selection flags, and can travel through a
 * Parcel. Each Parcel constructor reads fields in the same fixed order its writeToParcel writes
 * them. Selection is resolved per segment by createSelectedOptions, whose result feeds the label
 * list, the value id list and createSelectedValueMap, which turns the whole model into key id to
 * value id string arrays.
 */
package jp.quavalor.appbox.marketing.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * セグメントデータを使いやすいようにクラスでモデル化したもの
 */
public class AppboxSegmentModel implements Parcelable {

    /**
     * Starts empty so a default-built model yields an empty map; the list constructor stores the
     * given list itself, so later edits to it show here.
     */
    public List<Segment> segments = new ArrayList<>();

    public AppboxSegmentModel() {
    }

    public AppboxSegmentModel(List<Segment> segments) {
        this.segments = segments;
    }

    public AppboxSegmentModel(Parcel src) {
        // Replaces the default list with one rebuilt from the Parcel via Segment.CREATOR, in the
        // order writeToParcel wrote it.
        segments = src.createTypedArrayList(Segment.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(segments);
    }

    public static final Parcelable.Creator<AppboxSegmentModel> CREATOR =
            new Creator<AppboxSegmentModel>() {
                @Override
                public AppboxSegmentModel createFromParcel(Parcel src) {
                    return new AppboxSegmentModel(src);
                }

                @Override
                public AppboxSegmentModel[] newArray(int size) {
                    return new AppboxSegmentModel[size];
                }
            };

    public static class Segment implements Parcelable {
        public int keyId;

        public String name;

        public boolean isMultiple;

        public List<Option> options = new ArrayList<>();

        public Segment() {
        }

        /**
         * Names of the resolved options, in option order.
         */
        public List<String> getSelectedLabels() {
            List<String> selectedValues = new ArrayList<>(options.size());
            for (Option option : createSelectedOptions()) {
                selectedValues.add(option.name);
            }
            return selectedValues;
        }

        public List<Integer> getSelectedValueIds() {
            List<Integer> selectedValues = new ArrayList<>();
            for (Option option : createSelectedOptions()) {
                selectedValues.add(option.valueId);
            }
            return selectedValues;
        }

        /**
         * Private, yet createSelectedValueMap in the enclosing class calls it; ids become decimal
         * strings, e.g. 7 becomes "7".
         */
        private List<String> createSelectedValueIdStringList() {
            List<String> selectedValues = new ArrayList<>();
            for (Option option : createSelectedOptions()) {
                selectedValues.add(String.valueOf(option.valueId));
            }
            return selectedValues;
        }

        /**
         * Multiple-choice segments return every option with isSet, possibly none. Single-choice
         * segments return exactly one when options is non-empty: the first set option, else the
         * first default, else the first option. E.g. options A (default) and B (set) give [B];
         * with B unset they give [A].
         */
        private List<Option> createSelectedOptions() {
            List<Option> selectedOptions = new ArrayList<>();
            if (isMultiple) {
                for (Option option : options) {
                    if (option.isSet) {
                        selectedOptions.add(option);
                    }
                }
            } else {
                for (Option option : options) {
                    if (option.isSet) {
                        selectedOptions.add(option);
                        break;
                    }
                }
                if (selectedOptions.isEmpty()) {
                    for (Option option : options) {
                        if (option.isDefault) {
                            selectedOptions.add(option);
                            break;
                        }
                    }
                }
                if (selectedOptions.isEmpty()) {
                    // Last fallback; an empty options list throws IndexOutOfBoundsException here.
                    selectedOptions.add(options.get(0));
                }
            }
            return selectedOptions;
        }

        /**
         * Reads keyId, name, the flag byte and the option list in exactly the order writeToParcel
         * writes them; changing one side without the other misreads the Parcel.
         */
        public Segment(Parcel src) {
            keyId = src.readInt();
            name = src.readString();
            isMultiple = src.readByte() != 0;
            options = src.createTypedArrayList(Option.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(keyId);
            dest.writeString(name);
            // The boolean travels as one byte, 1 or 0, and is read back as non-zero.
            dest.writeByte((byte)(isMultiple ? 1 : 0));
            dest.writeTypedList(options);
        }

        public static final Parcelable.Creator<Segment> CREATOR =
                new Creator<Segment>() {
                    @Override
                    public Segment createFromParcel(Parcel src) {
                        return new Segment(src);
                    }

                    @Override
                    public Segment[] newArray(int size) {
                        return new Segment[size];
                    }
                };
    }

    public static class Option implements Parcelable {
        public int keyId;

        public int valueId;

        public String name;

        public boolean isSet;

        public boolean isDefault;

        public Option() {
        }

        /**
         * Mirrors writeToParcel: keyId, valueId, name, then isSet and isDefault as single bytes.
         */
        public Option(Parcel src) {
            keyId = src.readInt();
            valueId = src.readInt();
            name = src.readString();
            isSet = src.readByte() != 0;
            isDefault = src.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(keyId);
            dest.writeInt(valueId);
            dest.writeString(name);
            dest.writeByte((byte)(isSet ? 1 : 0));
            dest.writeByte((byte)(isDefault ? 1 : 0));
        }

        public static final Parcelable.Creator<Option> CREATOR =
                new Creator<Option>() {
                    @Override
                    public Option createFromParcel(Parcel src) {
                        return new Option(src);
                    }

                    @Override
                    public Option[] newArray(int size) {
                        return new Option[size];
                    }
                };
    }

    /**
     * Maps each segment's keyId as a string to its resolved value ids, e.g. key 3 with options 7
     * and 9 set (multiple) gives "3" -> ["7","9"]. A repeated keyId keeps only the last segment's
     * entry; a single-choice segment with no options throws.
     */
    public HashMap<String, String[]> createSelectedValueMap() {
        HashMap<String, String[]> selectedValueMap = new HashMap<>();
        for (Segment segment : segments) {
            List<String> valueIdList = segment.createSelectedValueIdStringList();
            selectedValueMap.put(String.valueOf(segment.keyId), valueIdList.toArray(new String[0]));
        }
        return selectedValueMap;
    }

}
