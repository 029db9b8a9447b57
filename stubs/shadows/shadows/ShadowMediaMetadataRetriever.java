/*
 * Stand-in for Android's native media reader behind MediaMetadataRetriever (Robolectric's own shadow
 * answers only values registered beforehand). It reads the container of the file or http(s) URL it is
 * given with metadata-extractor: duration, has audio and has video, video width, height, rotation and
 * frame count, audio sample rate and bits per sample, MIME type and the bitrate over the whole source.
 * A key the source does not give reads null; a source that cannot be read or parsed is refused with
 * IllegalArgumentException. It decodes no frames.
 */
package shadows;

import android.media.MediaMetadataRetriever;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.file.FileTypeDirectory;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4SoundDirectory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
    private final Map<Integer, String> values = new HashMap<>();

    @Implementation
    protected void setDataSource(String path) {
        setDataSource(path, new HashMap<>());
    }

    @Implementation
    protected void setDataSource(String uri, Map<String, String> headers) {
        values.clear();
        try {
            long length;
            InputStream in;
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
                headers.forEach(c::setRequestProperty);
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                in = c.getInputStream();
                length = c.getContentLengthLong();
            } else {
                File file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
                in = new FileInputStream(file);
                length = file.length();
            }
            try (InputStream stream = in) {
                read(ImageMetadataReader.readMetadata(stream, length), length);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read " + uri + ": " + e, e);
        }
    }

    private void read(Metadata metadata, long length) throws Exception {
        FileTypeDirectory type = metadata.getFirstDirectoryOfType(FileTypeDirectory.class);
        put(MediaMetadataRetriever.METADATA_KEY_MIMETYPE, type, FileTypeDirectory.TAG_DETECTED_FILE_MIME_TYPE);
        Mp4Directory mp4 = metadata.getFirstDirectoryOfType(Mp4Directory.class);
        // Anything but an MP4 source with a duration yields only the MIME type here, while
        // Android's retriever also reads other containers.
        if (mp4 == null || !mp4.containsTag(Mp4Directory.TAG_DURATION_SECONDS)) {
            return;
        }
        long duration = Math.round(mp4.getRational(Mp4Directory.TAG_DURATION_SECONDS).doubleValue() * 1000);
        values.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        if (duration > 0 && length > 0) {
            values.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(length * 8000 / duration));
        }
        Mp4VideoDirectory video = metadata.getFirstDirectoryOfType(Mp4VideoDirectory.class);
        if (video != null) {
            values.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, video, Mp4VideoDirectory.TAG_WIDTH);
            put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, video, Mp4VideoDirectory.TAG_HEIGHT);
            values.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                    String.valueOf(mp4.containsTag(Mp4Directory.TAG_ROTATION) ? mp4.getInt(Mp4Directory.TAG_ROTATION) : 0));
            if (video.containsTag(Mp4VideoDirectory.TAG_FRAME_RATE)) {
                // The frame count here is estimated as frame rate times duration, rounded (25 fps
                // over 4000 ms gives 100), whereas Android reports the number of samples in the
                // video track.
                values.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT,
                        String.valueOf(Math.round(video.getDouble(Mp4VideoDirectory.TAG_FRAME_RATE) * duration / 1000)));
            }
        }
        Mp4SoundDirectory sound = metadata.getFirstDirectoryOfType(Mp4SoundDirectory.class);
        if (sound != null) {
            values.put(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            put(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE, sound, Mp4SoundDirectory.TAG_AUDIO_SAMPLE_RATE);
            put(MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE, sound, Mp4SoundDirectory.TAG_AUDIO_SAMPLE_SIZE);
        }
    }

    /** A whole number stays whole (a sample rate of 8000.0 reads "8000"). */
    private void put(int key, Directory directory, int tag) {
        Object value = directory == null ? null : directory.getObject(tag);
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            values.put(key, number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number));
        } else if (value != null) {
            values.put(key, value.toString());
        }
    }

    @Implementation
    protected String extractMetadata(int key) {
        return values.get(key);
    }
}
