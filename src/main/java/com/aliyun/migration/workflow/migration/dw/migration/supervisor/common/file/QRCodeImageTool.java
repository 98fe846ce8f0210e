/*
 * Renders text as an 800 by 800 pixel PNG QR code on disk, using ZXing to encode it and commons-io
 * to create the target's parent folders.
 */
package com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.file;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.FileUtils;

@Slf4j
public class QRCodeImageTool {
    private static final int SIZE = 800;

    /**
     * Writes content as a PNG QR code; content past the code's capacity (about 2.9 KB) or a failed write is only
     * logged.
     */
    public static void saveQRCodeImage(String content, String filePath) {
        try {
            // UTF-8 keeps non-ASCII text intact, level L gives the most data room for the least
            // error correction, and a margin of 2 modules keeps a blank border.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, Map.of(
                EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name(),
                EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L,
                EncodeHintType.MARGIN, 2));
            File file = new File(filePath);
            // Missing parent folders are created before the image is written.
            FileUtils.forceMkdirParent(file);
            MatrixToImageWriter.writeToPath(matrix, "PNG", file.toPath());
        } catch (Exception e) {
            // The exception ends here after logging, so a caller cannot tell whether the image
            // exists.
            log.error("cannot write the QR code image {}", filePath, e);
        }
    }
}
