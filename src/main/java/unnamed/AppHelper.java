/*
 * Static helpers for the screens: dp-to-px conversion, gradient swatches, parsing the gradient
 * list in resources, opening links and the store page, and a network check. getGradientColors is
 * also what the slider uses to turn a stored gradient index into colours, so the order of the
 * resource array fixes what each stored index means.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ImageView;

import com.valtevex.ioscenter.volumecontrol.R;

import java.util.ArrayList;

public class AppHelper {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 12 dp at density 2.75 gives 33 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A rounded swatch running through the colours from left to right.
     */
    public static GradientDrawable createGradientDrawable(int[] colors, ImageView view) {
        // The 12 dp corner radius is converted with the density of the view's context.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        drawable.setCornerRadius(dpToPx(view.getContext(), 12));
        return drawable;
    }

    /**
     * The gradients of res/values/arrays.xml, each a comma-separated list of colours.
     */
    public static ArrayList<int[]> getGradientColors(Context context) {
        ArrayList<int[]> gradients = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.gradient_colors)) {
            // Parts are trimmed before parsing; Color.parseColor throws IllegalArgumentException
            // on a part it cannot read, and then no list is returned.
            String[] parts = entry.split(",");
            int[] colors = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                colors[i] = Color.parseColor(parts[i].trim());
            }
            gradients.add(colors);
        }
        return gradients;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context such as the application start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void rateApp(Context context) {
        openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when there is no connectivity service or no active network.
        return info != null && info.isConnected();
    }
}
