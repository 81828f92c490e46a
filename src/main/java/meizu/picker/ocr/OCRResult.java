/*
 * Parcelable result of recognizing one image, holding the file path, the plain recognized text and
 * optional per-line details. Each LineResult nests its WordResults, so one parcel carries the
 * whole tree of image, lines and words. The two-argument constructors fill either the text or the
 * line list and leave the other null.
 */
package meizu.picker.ocr;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * OCR识别结果
 */
public class OCRResult implements Parcelable {

    /**
     * 图片路径
     */
    private String filePath;

    /**
     * 识别结果
     */
    private String recognizedText;

    /**
     * 文字识别的详细结果，如：位置信息，文本内容，识别结果可信度
     */
    private List<LineResult> lineResults;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getRecognizedText() {
        return recognizedText;
    }

    public void setRecognizedText(String recognizedText) {
        this.recognizedText = recognizedText;
    }

    public List<LineResult> getLineResults() {
        return lineResults;
    }

    public void setLineResults(List<LineResult> lineResults) {
        this.lineResults = lineResults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the Parcel constructor: path, text, then lines. A new field has to
        // be added at the same position in both places.
        dest.writeString(this.filePath);
        dest.writeString(this.recognizedText);
        // writeTypedList has each LineResult write itself, so the nested word lists go into the
        // same parcel. A null list comes back as null.
        dest.writeTypedList(this.lineResults);
    }

    public OCRResult() {
    }

    public OCRResult(String filePath, String recognizedText) {
        this.filePath = filePath;
        this.recognizedText = recognizedText;
    }

    public OCRResult(String filePath, List<LineResult> lineResults) {
        this.filePath = filePath;
        this.lineResults = lineResults;
    }

    protected OCRResult(Parcel in) {
        this.filePath = in.readString();
        this.recognizedText = in.readString();
        // LineResult.CREATOR rebuilds each line, which in turn rebuilds its words.
        this.lineResults = in.createTypedArrayList(LineResult.CREATOR);
    }

    public static final Creator<OCRResult> CREATOR = new Creator<OCRResult>() {
        @Override
        public OCRResult createFromParcel(Parcel source) {
            return new OCRResult(source);
        }

        @Override
        public OCRResult[] newArray(int size) {
            return new OCRResult[size];
        }
    };

    @Override
    public String toString() {
        return "OCRResult{" +
                "filePath='" + filePath + '\'' +
                ", recognizedText='" + recognizedText + '\'' +
                ", lineResults=" + lineResults +
                '}';
    }
}
