package com.prilavik.s23plus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prilavik.band.StandInBand;
import com.prilavik.s23plus.activity.MainActivity;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.weather.WeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

/**
 * Starts the app under Robolectric (the README's start command; not named like a test, so the
 * test command skips it). It does the host's part only: the phone's IMEI and Bluetooth, and the
 * stand-in band bound and holding a few sessions of today. Then it starts the launcher and saves
 * a picture of the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        S23Application app = TestHost.setUp();
        StandInBand band = new StandInBand();
        // Start at two hours ago, but never before today's midnight, so the first records are
        // today's.
        long start = Math.max(System.currentTimeMillis() / 1000 - 2 * 3600, TestHost.today(0, 0));
        // an outdoor run, an outdoor ride, then an indoor run
        band.addSportRecord(2, start, 118, 900, 52000, 700, 1, 2256096, 11395737, 650, 950);
        band.addSportRecord(2, start + 300, 132, 950, 55000, 760, 2, 2256480, 11396210, 1400, 1010);
        band.addSportRecord(2, start + 600, 141, 980, 58000, 790, 2, 2256870, 11396940, 2150, 1060);
        band.addSportRecord(3, start + 1800, 125, 0, 40000, 0, 1, 2257100, 11397300, 3000, 1900);
        band.addSportRecord(3, start + 2400, 138, 0, 46000, 0, 2, 2258200, 11399100, 6200, 2100);
        band.addSportRecord(1, start + 4000, 110, 1200, 30000, 900, 1, 0, 0, 0, 700);
        band.addSportRecord(1, start + 4600, 120, 1300, 32000, 980, 3, 0, 0, 0, 720);
        // Binding is served only after bindBand has started the service, so the launcher's screens
        // bind to that running instance.
        TestHost.serveBinding(app, TestHost.bindBand(app, band));

        File days = new File("target/start-weather.csv");
        days.getParentFile().mkdirs();
        LocalDate today = LocalDate.now();
        // One line per day starting today, written for the local WeatherServer to serve.
        String forecast = today + ",Clouds,多云,18,25\n" + today.plusDays(1) + ",Rain,小雨,17,22\n"
                + today.plusDays(2) + ",Clear,晴,19,27\n";
        Files.write(days.toPath(), forecast.getBytes(StandardCharsets.UTF_8));
        WeatherServer weather = new WeatherServer(days);
        // The base URL is set before the launcher starts, so its weather requests go to the local
        // server.
        AppSP.setWeatherBaseUrl(weather.start());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time let posted work, including the band's answers, run before the
        // screen is drawn.
        TestHost.idleFor(2000);

        View screen = main.getWindow().getDecorView();
        // The picture takes the decor view's laid-out size. The qualifiers give 360x640 dp at
        // xhdpi, i.e. 720x1280 px.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream("target/start.png");
        try {
            // PNG is lossless, so the quality value has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        weather.stop();
        System.out.println("Saved the main screen as target/start.png");
    }
}
