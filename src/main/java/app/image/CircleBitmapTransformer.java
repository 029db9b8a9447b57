/*
 * Cuts the largest centered square from a bitmap and paints it as an anti-aliased circle onto a
 * new ARGB bitmap, leaving the corners transparent.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class CircleBitmapTransformer {

    public Bitmap circleCrop(Bitmap source) {
        // 1. 获取图片的长宽中较短的尺寸
        int diameter = Math.min(source.getWidth(), source.getHeight());
        // 2. 计算正方形的左上角位置（居中裁剪）
        int x = (source.getWidth() - diameter) / 2;  // 水平居中
        int y = (source.getHeight() - diameter) / 2; // 垂直居中
        // 3. 创建一个正方形目标Bitmap（ARGB_8888）
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // 4. 创建画笔，并设置抗锯齿
        Paint paint = new Paint();
        // 创建BitmapShader，并设置CLAMP模式
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // 5. 设置纹理偏移量
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            // Example: a 300x200 source gives diameter 200 and x=50, so shifting the shader by -50
            // puts source column 50 at output column 0.
            matrix.setTranslate(-x, -y);  // 将要裁剪的位置移到(0,0)
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);  // 启用抗锯齿
        // 6. 绘制圆形
        float radius = diameter / 2f;
        // The circle is inscribed in the square, so it only samples pixels inside the cropped
        // region.
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }
}
