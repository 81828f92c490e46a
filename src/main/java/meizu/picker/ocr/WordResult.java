/*
 * Parcelable value object for one recognized word, holding its bounding rectangle and text.
 * LineResult writes lists of these with writeTypedList and reads them back through CREATOR.
 */
package meizu.picker.ocr;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单个字词的识别结果
 */
public class WordResult implements Parcelable {
    /**
     * 文本区域在图片中的位置，左上角和右下角xy坐标值，格式：(left,top,right,bottom)
     */
    private Rect position;

    /**
     * 文本内容
     */
    private String text;

    public Rect getPosition() {
        return position;
    }

    public void setPosition(Rect position) {
        this.position = position;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: first the Rect, written with its class
        // name, then the text.
        dest.writeParcelable(this.position, flags);
        dest.writeString(this.text);
    }

    public WordResult() {
    }

    protected WordResult(Parcel in) {
        // Reading the Rect with its own class loader lets the Parcel resolve the class name stored
        // by writeParcelable.
        this.position = in.readParcelable(Rect.class.getClassLoader());
        this.text = in.readString();
    }

    public static final Creator<WordResult> CREATOR = new Creator<WordResult>() {
        @Override
        public WordResult createFromParcel(Parcel source) {
            // Called once per element by LineResult's createTypedArrayList, which rebuilds the
            // words in their written order.
            return new WordResult(source);
        }

        @Override
        public WordResult[] newArray(int size) {
            return new WordResult[size];
        }
    };

    @Override
    public String toString() {
        return "WordResult{" +
                "position=" + position +
                ", text='" + text + '\'' +
                '}';
    }
}
