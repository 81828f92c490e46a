/*
 * Parcelable value object for one recognized text line, so it can cross process boundaries inside
 * an OCRResult. It holds the line's bounding rectangle, its text, a confidence score and the
 * word-level results inside the line.
 */
package meizu.picker.ocr;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 单个文本行的识别结果
 */
public class LineResult implements Parcelable {

    /**
     * 文本区域在图片中的位置，左上角和右下角xy坐标值，格式：(left,top,right,bottom)
     */
    private Rect position;

    /**
     * 文本内容
     */
    private String text;

    /**
     * 识别结果可信度
     */
    private float confidence;

    /**
     * 行级别识别结果的词信息
     */
    private List<WordResult> wordResults;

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

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public List<WordResult> getWordResults() {
        return wordResults;
    }

    public void setWordResults(List<WordResult> wordResults) {
        this.wordResults = wordResults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel stores values without names, so this order must match the Parcel constructor
        // exactly: position, text, confidence, then the word list.
        dest.writeParcelable(this.position, flags);
        dest.writeString(this.text);
        dest.writeFloat(this.confidence);
        // writeTypedList writes a null list as a length of -1, and createTypedArrayList reads that
        // back as null. A null wordResults therefore survives the round trip.
        dest.writeTypedList(this.wordResults);
    }

    public LineResult() {
    }

    protected LineResult(Parcel in) {
        // The Rect is read with its own class loader because writeParcelable stored its class name
        // ahead of its fields.
        this.position = in.readParcelable(Rect.class.getClassLoader());
        this.text = in.readString();
        this.confidence = in.readFloat();
        // Each word is rebuilt through WordResult.CREATOR in the order it was written.
        this.wordResults = in.createTypedArrayList(WordResult.CREATOR);
    }

    public static final Creator<LineResult> CREATOR = new Creator<LineResult>() {
        @Override
        public LineResult createFromParcel(Parcel source) {
            return new LineResult(source);
        }

        @Override
        public LineResult[] newArray(int size) {
            return new LineResult[size];
        }
    };

    @Override
    public String toString() {
        return "LineResult{" +
                "position=" + position +
                ", text='" + text + '\'' +
                ", confidence=" + confidence +
                ", wordResults=" + wordResults +
                '}';
    }
}
