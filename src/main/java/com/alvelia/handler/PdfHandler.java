/*
 * Performs PDF merge, split and password encryption with PDFBox for requests that DocumentFactory
 * queues. handle reads a decimal mode before the first separator; for mode 1 it passes the rest to
 * the command's method, which decompresses the JSON parameters found after the second separator.
 * Each method sets the record to Doing, works on the files and sends the final status through
 * sendResponse. Merge and split also report progress after each step, and between steps they check
 * for the Abort status that CancelHandler sets on the same record.
 */
package com.alvelia.handler;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alvelia.command.CommandType;
import com.alvelia.command.TaskInfo;
import com.alvelia.command.TaskStatus;
import com.alvelia.command.TransferRecord;
import com.alvelia.stream.Frame;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

public final class PdfHandler extends MessageHandler {
    @Override
    public final boolean handle(TransferRecord task) {
        // The three cases differ only in the method they call; a mode other than 1 leaves handled
        // false and sends nothing.
        CommandType type = CommandType.fromCode(task.commandCode);
        boolean handled = false;
        switch (type) {
            case kCommandTypeMergePdf: {
                try {
                    byte[] payload = (byte[]) task.payload;
                    int pos1 = Frame.indexOfZero(payload, (byte) 0);
                    String metaData = new String(payload, 0, pos1, "UTF-8");
                    switch (Integer.parseInt(metaData)) {
                        case 1: {
                            handled = mergePdf(task, payload, pos1);
                            break;
                        }
                        default:
                            break;
                    }

                } catch (Exception e) {
                    // A bad mode or payload is only logged: handle returns false and no reply goes
                    // out.
                    e.printStackTrace();
                }
                break;
            }
            case kCommandTypeSplitPdf: {
                try {
                    byte[] payload = (byte[]) task.payload;
                    int pos1 = Frame.indexOfZero(payload, (byte) 0);
                    String metaData = new String(payload, 0, pos1, "UTF-8");
                    switch (Integer.parseInt(metaData)) {
                        case 1: {
                            handled = splitPdf(task, payload, pos1);
                            break;
                        }
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case kCommandTypeEncryptPdf: {
                try {
                    byte[] payload = (byte[]) task.payload;
                    int pos1 = Frame.indexOfZero(payload, (byte) 0);
                    String metaData = new String(payload, 0, pos1, "UTF-8");
                    switch (Integer.parseInt(metaData)) {
                        case 1: {
                            handled = encryptPdf(task, payload, pos1);
                            break;
                        }
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
        return handled;
    }

    /**
     * Merge parameters are outputFile, a string, and inputFiles, an array of path strings.
     * Progress replies carry the index of the last appended input, and the final reply carries
     * Finish, Fail or, after a cancel, Abort.
     */
    private boolean mergePdf(TransferRecord task, byte[] payload, int pos1) {
        int pos2 = Frame.indexOfZeroFrom(payload, (byte) 0, pos1 + 1);
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.type = 1;
        taskInfo.flags = 0;
        try {
            // From here on a cancel can move the record to Abort, because CancelHandler acts only
            // on a Doing status.
            task.status = (short) TaskStatus.kTaskStatusDoing.ordinal();
            // The compressed JSON runs from just past the second separator to the end: a 100-byte
            // payload with pos2 = 10 gives offset 11 and length 89.
            String text = Frame.decompress(payload, pos2 + 1, payload.length - pos2 - 1);
            Gson gson = new Gson();
            JsonObject parameters = gson.fromJson(text, JsonObject.class);
            JsonElement outputFile = parameters.get("outputFile");
            JsonElement inputFiles = parameters.get("inputFiles");
            // A missing key gives a null element, so this call throws, and the flow ends in the
            // Fail reply below.
            boolean success = mergeFiles(task, taskInfo, inputFiles.getAsJsonArray(), outputFile.getAsString());

            // 主动垃圾收集
            System.gc();

            setFinalStatus(task, success);
            return sendResponse(task, taskInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when parsing or merging threw; the reply still goes out, now marked Fail.
        task.status = (short) TaskStatus.kTaskStatusFail.ordinal();
        return sendResponse(task, taskInfo);
    }

    /**
     * Sets Finish or Fail under the record's lock, which CancelHandler also takes; a task that a
     * cancel aborted keeps its Abort status.
     */
    private void setFinalStatus(TransferRecord task, boolean success) {
        // With success true and status Doing the record becomes Finish; with status Abort it stays
        // Abort, whatever success is.
        synchronized (task) {
            if (task.status != TaskStatus.kTaskStatusAbort.ordinal()) {
                task.status = success ? (short) TaskStatus.kTaskStatusFinish.ordinal() : (short) TaskStatus.kTaskStatusFail.ordinal();
            }
        }
    }

    /**
     * Appends each input in order to one in-memory document and saves it only if every input
     * loaded and no abort was seen. Returns false as soon as an input fails to load, and nothing
     * is written.
     */
    private boolean mergeFiles(TransferRecord task, TaskInfo taskInfo, JsonArray inputFiles, String outputFile) {
        PDDocument mergedDocument = new PDDocument();
        PDFMergerUtility merger = new PDFMergerUtility();
        try {
            // 逐个合并PDF文件
            for (int i = 0, size = inputFiles.size(); i < size; i++) {
                // Checked before each input, so an abort takes effect between files, not during an
                // append.
                if (task.status == TaskStatus.kTaskStatusAbort.ordinal()) {
                    break;
                }
                JsonElement filename = inputFiles.get(i);
                String inputFile = filename.getAsString();
                try (PDDocument document = PDDocument.load(new File(inputFile))) {
                    merger.appendDocument(mergedDocument, document);
                    // The index is 0-based: after the third input, size is 2, which the header
                    // sends as code.
                    taskInfo.size = i;
                    sendResponse(task, taskInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // An aborted merge saves nothing.
            if (task.status == TaskStatus.kTaskStatusAbort.ordinal()) {
                return false;
            }
            // 保存合并后的PDF文件
            mergedDocument.save(outputFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭最终文档
            try {
                // Runs on every exit path, including the early returns.
                mergedDocument.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Split parameters are inputFile and outputFiles, an array of objects that each hold an
     * outputFile and pages, a list of startPage/endPage pairs.
     */
    private boolean splitPdf(TransferRecord task, byte[] payload, int pos1) {
        int pos2 = Frame.indexOfZeroFrom(payload, (byte) 0, pos1 + 1);
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.type = 1;
        taskInfo.flags = 0;
        try {
            task.status = (short) TaskStatus.kTaskStatusDoing.ordinal();
            String text = Frame.decompress(payload, pos2 + 1, payload.length - pos2 - 1);
            Gson gson = new Gson();
            JsonObject parameters = gson.fromJson(text, JsonObject.class);
            JsonElement inputFile = parameters.get("inputFile");
            JsonArray outputFiles = parameters.getAsJsonArray("outputFiles");
            boolean success = splitFiles(task, taskInfo, inputFile.getAsString(), outputFiles);

            System.gc();
            setFinalStatus(task, success);
            return sendResponse(task, taskInfo);
        } catch (Exception e) {
            e.printStackTrace();
            task.status = (short) TaskStatus.kTaskStatusFail.ordinal();
            return sendResponse(task, taskInfo);
        }
    }

    /**
     * Writes each part in order from one loaded source. A part is saved only when its page loops
     * finish without an abort, and its 0-based index is then reported. Parts saved before an abort
     * or an IOException stay on disk.
     */
    private boolean splitFiles(TransferRecord task, TaskInfo taskInfo, String inputFile, JsonArray outputFiles) {
        try (PDDocument sourceDoc = PDDocument.load(new File(inputFile))) {
            int totalPages = sourceDoc.getNumberOfPages();
            for (int i = 0, size = outputFiles.size(); i < size; i++) {
                if (task.status == TaskStatus.kTaskStatusAbort.ordinal()) {
                    break;
                }
                // A malformed entry throws an unchecked exception, which passes this IOException
                // catch and reaches splitPdf's catch, where the Fail reply is sent.
                JsonObject output = outputFiles.get(i).getAsJsonObject();
                JsonArray pages = output.getAsJsonArray("pages");
                String outputFile = output.get("outputFile").getAsString();
                // 创建新的PDF文档
                try (PDDocument newDoc = new PDDocument()) {
                    for (int j = 0, size1 = pages.size(); j < size1; j++) {
                        // 添加页面到新文档
                        if (task.status == TaskStatus.kTaskStatusAbort.ordinal()) {
                            break;
                        }
                        JsonObject pair = pages.get(j).getAsJsonObject();
                        int startPage = pair.get("startPage").getAsInt();
                        int endPage = pair.get("endPage").getAsInt();
                        // Page numbers are 1-based and inclusive, and ranges are clipped to the
                        // source. For example, startPage 3 and endPage 5 on a 4-page file copy
                        // pages 3 and 4, at indexes 2 and 3. A start above the page count adds
                        // nothing.
                        for (int k = startPage; k <= endPage && k <= totalPages; k++) {
                            if (task.status == TaskStatus.kTaskStatusAbort.ordinal()) {
                                break;
                            }
                            PDPage page = sourceDoc.getPage(k - 1); // 从0开始计数
                            newDoc.addPage(page);
                        }
                    }
                    // An aborted split leaves this part unsaved.
                    if (task.status == TaskStatus.kTaskStatusAbort.ordinal()) {
                        return false;
                    }
                    // 保存拆分后的PDF文件
                    newDoc.save(outputFile);
                    taskInfo.size = i;
                    sendResponse(task, taskInfo);
                }
            }
            // Also true when outputFiles is empty, in which case no part is written.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encryption parameters are inputFile, outputFile, both passwords, printType 0 to 3,
     * encryptionType 0 to 3 and six allow flags. No step checks for Abort, and the status is set
     * to Finish directly rather than through setFinalStatus.
     */
    private boolean encryptPdf(TransferRecord task, byte[] payload, int pos1) {
        int pos2 = Frame.indexOfZeroFrom(payload, (byte) 0, pos1 + 1);
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.type = 1;
        taskInfo.flags = 0;
        try {
            task.status = (short) TaskStatus.kTaskStatusDoing.ordinal();
            String text = Frame.decompress(payload, pos2 + 1, payload.length - pos2 - 1);
            Gson gson = new Gson();
            JsonObject parameters = gson.fromJson(text, JsonObject.class);
            JsonElement outputFile = parameters.get("outputFile");
            JsonElement inputFile = parameters.get("inputFile");
            // A missing key or a non-boolean flag throws, and the flow ends in the Fail reply.
            try (PDDocument document = PDDocument.load(new File(inputFile.getAsString()))) {
                // 创建加密策略
                AccessPermission ap = new AccessPermission();
                String userPassword = parameters.get("userPassword").getAsString();
                String ownerPassword = parameters.get("ownerPassword").getAsString();
                // printType 0 turns off both print permissions and 1 turns off only faithful
                // printing; 2 turns printing on and 3 turns faithful printing on. Any other value
                // keeps AccessPermission's defaults.
                switch (parameters.get("printType").getAsInt()) {
                    case 0:
                        ap.setCanPrintFaithful(false);
                        ap.setCanPrint(false);
                        break;
                    case 1:
                        ap.setCanPrintFaithful(false);
                        break;
                    case 2:
                        ap.setCanPrint(true);
                        break;
                    case 3:
                        ap.setCanPrintFaithful(true);
                        break;
                }
                ap.setCanExtractContent(parameters.get("allowCopy").getAsBoolean()); // 复制内容权限
                ap.setCanModify(parameters.get("allowModify").getAsBoolean()); // 修改内容权限
                ap.setCanModifyAnnotations(parameters.get("allowAnnotate").getAsBoolean()); // 添加/修改注释权限
                ap.setCanFillInForm(parameters.get("allowForm").getAsBoolean()); // 表单填写权限
                ap.setCanExtractForAccessibility(parameters.get("allowAccessibility").getAsBoolean()); // 提取用于辅助功能权限
                ap.setCanAssembleDocument(parameters.get("allowAssembly").getAsBoolean()); // 文档重组权限

                // The owner password comes first, then the user password.
                StandardProtectionPolicy spp = new StandardProtectionPolicy(ownerPassword, userPassword, ap);
                // 0 and 1 give 40-bit and 128-bit keys without AES, 2 gives 128-bit AES and 3
                // gives 256-bit AES; any other value keeps the policy's defaults.
                switch (parameters.get("encryptionType").getAsInt()) {
                    case 0:
                        spp.setEncryptionKeyLength(40);
                        spp.setPreferAES(false);
                        break;
                    case 1:
                        spp.setEncryptionKeyLength(128);
                        spp.setPreferAES(false);
                        break;
                    case 2:
                        spp.setEncryptionKeyLength(128);
                        spp.setPreferAES(true);
                        break;
                    case 3:
                        spp.setEncryptionKeyLength(256);
                        spp.setPreferAES(true);
                        break;
                }
                // 应用加密策略
                document.protect(spp);
                // 保存加密后的PDF文件
                document.save(outputFile.getAsString());
            }
            // 主动垃圾收集
            System.gc();
            // Written directly, so an Abort set while the file was being encrypted is replaced by
            // Finish.
            task.status = (short) TaskStatus.kTaskStatusFinish.ordinal();
            return sendResponse(task, taskInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, and the Fail reply is then sent.
        task.status = (short) TaskStatus.kTaskStatusFail.ordinal();
        return sendResponse(task, taskInfo);
    }
}
