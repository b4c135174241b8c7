/*
 * Moves the input-channel configuration between the app's storage and an Excel .xls sheet, and
 * applies single-channel edits. Export builds a workbook with writeChannelSheet, which writes the
 * warning text, a title row and one text-formatted row of ten columns per channel, and
 * writeChannelXlsFile saves it as input_channel_list.xls. Import runs readChannelSheet, which
 * checks every row from row 12 on and returns 0, 2 or 3. Only after a 0 are the stored non-local
 * devices removed, rows sharing address and port grouped into one device, and the channels, groups
 * and devices in AppState reloaded inside a database transaction. The interface methods run this
 * work through AsyncRunner and report to an ItemListener, while exportChannelsToFile,
 * importChannelsFromFile and editChannel do the same work on the calling thread and return codes
 * directly.
 */
package com.hikvision.keyboards.ui.device.channel;

import android.hikvision.padsdk.JNIDevInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.text.TextUtils;

import app.util.CallerLog;
import app.util.AsyncRunner;
import app.util.TaskCallback;
import app.crypto.AesCipher;
import app.setup.security.InputValidator;
import app.wall.model.ChannelGroup;
import app.wall.model.Device;
import app.wall.model.DeviceInfo;
import app.wall.model.InputChannel;
import app.model.UserInputChanMap;
import app.model.UserRecord;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.device.devicelist.DeviceModel;
import com.hikvision.keyboards.ui.device.devicelist.DeviceRepository;
import com.dradavel.hardlibrary.mtd;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class ChannelExcelHandler implements ChannelDataSource {
    /**
     * Checks each grouped device during import: the async import passes devices to
     * isDeviceSelectable, and the synchronous import asks isDeviceAvailable before keeping a
     * device.
     */
    private DeviceRepository channelService = new DeviceModel();

    /**
     * Fills one sheet and always returns true. The layout is one row per warning string, then the
     * title row from chan_param at index excelWarning.length, then channel rows directly below it.
     * With 11 warning strings the titles land on row 11 and the first channel on row 12, which is
     * where readChannelSheet starts reading, so the two methods must change together.
     */
    private boolean writeChannelSheet(Sheet sheet, HSSFWorkbook workbook, ArrayList<InputChannel> channels) {
        String[] excelWarning = CustomApplication.getInstance().getResources().getStringArray(R.array.excel_warning);
        AppState.getInstance().getHardware();
        String autoModel = mtd.getModel();
        for (int i = 0; i < excelWarning.length; i++) {
            // The warning line at index 9 is a format taking the model and the version
            if (i == 9) {
                excelWarning[i] = String.format(excelWarning[i], autoModel, "3.8.1");
            }
            // Each warning string goes into column 0 of its own row; rows 0 to 8 are merged across
            // the ten columns at the end.
            sheet.createRow(i).createCell(0).setCellValue(excelWarning[i]);
        }
        String[] chanParam = CustomApplication.getInstance().getResources().getStringArray(R.array.chan_param);
        Row titleRow = sheet.createRow(excelWarning.length);
        for (int cellCount = 0; cellCount < chanParam.length; cellCount++) {
            titleRow.createCell(cellCount).setCellValue(chanParam[cellCount]);
        }
        HSSFCellStyle style = workbook.createCellStyle();
        HSSFDataFormat cellFormat = workbook.createDataFormat();
        // The "@" format marks cells as text, so IDs, ports and numbers are stored as strings;
        // readChannelSheet accepts only string cells, plus blank cells in the name column.
        style.setDataFormat(cellFormat.getFormat("@"));
        // Counts only the channels actually written, so skipped channels leave no gap between
        // rows.
        int rowCount = 0;
        Iterator<InputChannel> channelIterator = channels.iterator();
        while (channelIterator.hasNext()) {
            // Row index is the warning count, plus 1 for the title row, plus rowCount; with 11
            // warnings the third written channel (rowCount 2) lands on row 14.
            Row row = sheet.createRow((excelWarning.length + 1) + rowCount);
            InputChannel inputChannel = channelIterator.next();
            int deviceType = inputChannel.getDevice().getTypeCode();
            // Column 8 holds the device kind; the chain below sets it again for the three kinds
            // that are exported.
            row.createCell(8).setCellValue("DVR");
            // IP domes are exported as IPC and matrices as DECODER, so the import brings them back
            // as IPCs and decoders.
            if (deviceType == JNIDevInfo.JNI_TYPE_DVRDVS) {
                row.createCell(8).setCellValue("DVR");
            } else if (deviceType == JNIDevInfo.JNI_TYPE_IPC || deviceType == JNIDevInfo.JNI_TYPE_IPDOME) {
                row.createCell(8).setCellValue("IPC");
            } else if (deviceType == JNIDevInfo.JNI_TYPE_DECODER || deviceType == JNIDevInfo.JNI_TYPE_MATRIX) {
                row.createCell(8).setCellValue("DECODER");
            } else {
                // Channels of other device types are not written; their row is reused
                continue;
            }
            Integer chanId = inputChannel.getChanId();
            // Columns 0 to 9 are channel ID, name, channel number, address, port, user name,
            // encrypted password, stream type, device kind and login mode; readChannelSheet checks
            // them in this same order.
            row.createCell(0).setCellValue(chanId.toString());
            row.createCell(1).setCellValue(inputChannel.getName());
            Integer chNo = inputChannel.getChanNo();
            row.createCell(2).setCellValue(chNo.toString());
            row.createCell(3).setCellValue(inputChannel.getDevice().getAddress());
            Integer chPort = inputChannel.getDevice().getPort();
            row.createCell(4).setCellValue(chPort.toString());
            row.createCell(5).setCellValue(inputChannel.getDevice().getUserName());
            // The password is written encrypted. On import, a value of 24 or more characters whose
            // length is a multiple of 4 is decrypted, and values of 1 to 16 characters are taken
            // as plain text.
            String pwd = AesCipher.getInstance().encrypt(inputChannel.getDevice().getPassword());
            row.createCell(6).setCellValue(pwd);
            Integer streamMode = inputChannel.getStreamType();
            row.createCell(7).setCellValue(streamMode.toString());
            Integer loginMode = inputChannel.getDevice().getLoginMode();
            // Login mode 1 is written as ONVIF and every other value as DEFAULT; import maps these
            // back to 1 and 0.
            if (loginMode.intValue() == 1) {
                row.createCell(9).setCellValue("ONVIF");
            } else {
                row.createCell(9).setCellValue("DEFAULT");
            }
            // Cells 0 to 9 were all created above, so the text style can be set on each of the
            // first chanParam.length cells.
            for (int cellCount = 0; cellCount < chanParam.length; cellCount++) {
                row.getCell(cellCount).setCellStyle(style);
            }
            rowCount++;
        }
        // Column width is counted in 1/256 of a character, so 4096 gives each of the ten columns
        // about 16 characters.
        for (int column = 0; column < 10; column++) {
            sheet.setColumnWidth(column, 4096);
        }
        // Rows 0 to 8 are merged across columns 0 to 9 so the warning lines read as full-width
        // text; the bound is fixed at nine rows.
        for (int warningRow = 0; warningRow < 9; warningRow++) {
            sheet.addMergedRegion(new CellRangeAddress(warningRow, warningRow, 0, 9));
        }
        return true;
    }

    /**
     * Parses the first sheet of the file at xlsPath into xlsInputChanInfoList, clearing the list
     * before adding rows. It returns 0 when at least one row was accepted, 2 when the file cannot
     * be opened, lacks the OLE2 header or fails while reading, and 3 when the sheet has no row at
     * index 12 or no row passes the checks. Bad rows are dropped one at a time instead of failing
     * the whole file.
     */
    private int readChannelSheet(String xlsPath, ArrayList<DeviceInfo> xlsInputChanInfoList) {
        InputStream fis;
        int i;
        Workbook wb;
        try {
            fis = new FileInputStream(xlsPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 2;
        }
        // hasPOIFSHeader reads the first 8 bytes and has to put them back. A FileInputStream
        // cannot mark, so it is wrapped in a PushbackInputStream big enough for those 8 bytes, and
        // HSSFWorkbook still reads from the start of the file.
        if (!fis.markSupported()) {
            try {
                fis = new PushbackInputStream(fis, 8);
            } catch (IllegalArgumentException e) {
                try {
                    fis.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return 2;
            }
        }
        try {
            // Files without the OLE2 header, such as .xlsx or plain text, are rejected with code 2
            // before POI tries to parse them.
            if (!POIFSFileSystem.hasPOIFSHeader(fis)) {
                fis.close();
                return 2;
            }
            int col;
            wb = new HSSFWorkbook(fis);
            Sheet sheet = wb.getSheetAt(0);
            // getLastRowNum is the zero-based index of the last row, so a value below 12 means
            // there is no channel row at all.
            int readRowCount = sheet.getLastRowNum();
            // Channel rows start at row 12, after the warning text and the column titles
            if (readRowCount < 12) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    CallerLog.logInfoCaller("err");
                }
                return 3;
            }
            xlsInputChanInfoList.clear();
            // Scans rows 12 to readRowCount inclusive; a missing row is logged and skipped.
            int line = 12;
            while (line < readRowCount + 1) {
                // A new DeviceInfo for each row; it joins the list only if every column and the
                // cross-row checks below pass.
                DeviceInfo xlsChanInfo = new DeviceInfo();
                Row row = sheet.getRow(line);
                if (row != null) {
                    boolean channelCheckResult = true;
                    col = 0;
                    // Columns are checked in order, and the loop stops at the first failing
                    // column, so later columns of a bad row are never read.
                    while (col < 10 && channelCheckResult) {
                        Cell cell = row.getCell(col);
                        if (cell != null) {
                            i = cell.getCellType();
                            // Type 1 is a string cell and is the only type that carries values.
                            // Type 3, blank, is accepted only in the name column, and any other
                            // type, numeric for example, rejects the row.
                            if (i == 1) {
                                int int_data;
                                String strCell = cell.getStringCellValue();
                                switch (col) {
                                    case 0:
                                        try {
                                            int_data = Integer.parseInt(strCell);
                                            // The channel ID must be 1 to 99999999. It is stored
                                            // as the sort key and must also be unique among
                                            // accepted rows.
                                            if (int_data <= 0 || int_data > 99999999) {
                                                channelCheckResult = false;
                                                break;
                                            }
                                            xlsChanInfo.setSortKey(int_data);
                                            break;
                                        } catch (Exception ex) {
                                            CallerLog.logInfoCaller("getChanID err --> " + ex.getMessage());
                                            channelCheckResult = false;
                                            break;
                                        }
                                    case 1:
                                        // Length comes from getGbkLength on the trimmed text and
                                        // must be at most 32, but the untrimmed text is what gets
                                        // stored.
                                        int nameLength = InputValidator.getGbkLength(strCell.trim());
                                        if (!InputValidator.containsPathForbiddenChar(strCell) && nameLength <= 32) {
                                            xlsChanInfo.setName(strCell);
                                        } else {
                                            channelCheckResult = false;
                                        }
                                        break;
                                    case 2:
                                        try {
                                            int_data = Integer.parseInt(strCell);
                                            // Channel numbers start at 1, and there is no upper
                                            // bound here.
                                            if (int_data < 1) {
                                                channelCheckResult = false;
                                                break;
                                            }
                                            xlsChanInfo.setChanNo(int_data);
                                            break;
                                        } catch (Exception ex) {
                                            CallerLog.logInfoCaller("getChanNo err --> " + ex.getMessage());
                                            channelCheckResult = false;
                                            break;
                                        }
                                    case 3:
                                        // An empty address rejects the row; otherwise the address
                                        // must pass isValidIpAddress.
                                        if (strCell != null && !strCell.equals("")) {
                                            if (!InputValidator.isValidIpAddress(strCell, false, false)) {
                                                channelCheckResult = false;
                                                break;
                                            }
                                            xlsChanInfo.setAddress(strCell);
                                        } else {
                                            channelCheckResult = false;
                                        }
                                        break;
                                    case 4:
                                        try {
                                            int_data = Integer.parseInt(strCell);
                                            // Port must be in 1 to 65535, the range of TCP ports
                                            // without 0.
                                            if (int_data < 1 || int_data > 65535) {
                                                channelCheckResult = false;
                                                break;
                                            }
                                            xlsChanInfo.setPort(int_data);
                                            break;
                                        } catch (Exception ex) {
                                            CallerLog.logInfoCaller("getChanPort err --> " + ex.getMessage());
                                            channelCheckResult = false;
                                            break;
                                        }
                                    case 5:
                                        int unameLength = InputValidator.getGbkLength(strCell.trim());
                                        // The user name must be non-empty, at most 32 by
                                        // getGbkLength and free of path-forbidden characters; only
                                        // after those checks pass is it also checked for Chinese
                                        // characters.
                                        if (!TextUtils.isEmpty(strCell) && unameLength <= 32 && !InputValidator.containsPathForbiddenChar(strCell)) {
                                            if (InputValidator.containsChinese(strCell)) {
                                                channelCheckResult = false;
                                                break;
                                            }
                                            xlsChanInfo.setUserName(strCell);
                                        } else {
                                            channelCheckResult = false;
                                        }
                                        break;
                                    case 6:
                                        // Passwords of 24 or more characters are expected in encrypted form
                                        int pwdLength = InputValidator.getGbkLength(strCell.trim());
                                        // The case depends on the length of the trimmed text. 1 to
                                        // 16 is stored as plain text, 17 to 23 is rejected, and 24
                                        // or more must be a multiple of 4 and decrypt to a
                                        // non-empty string, which is then stored. For example, 8
                                        // characters are kept as they are, 20 are rejected, 32 are
                                        // decrypted and 30 are rejected. An empty password is
                                        // rejected.
                                        if (InputValidator.containsChinese(strCell)) {
                                            CallerLog.logInfoCaller("pwd contain chinese ");
                                            channelCheckResult = false;
                                        } else if (pwdLength >= 24 && pwdLength % 4 != 0) {
                                            CallerLog.logInfoCaller("pwd length >= 24 but length % 4 != 0 ");
                                            channelCheckResult = false;
                                        } else if (pwdLength >= 24 && pwdLength % 4 == 0) {
                                            String pwd = AesCipher.getInstance().decrypt(strCell.trim());
                                            if (TextUtils.isEmpty(pwd)) {
                                                channelCheckResult = false;
                                                break;
                                            }
                                            xlsChanInfo.setPassword(pwd);
                                        } else if (pwdLength > 16 && pwdLength < 24) {
                                            CallerLog.logInfoCaller("pwd length >16 and length > 24 ");
                                            channelCheckResult = false;
                                        } else if (pwdLength <= 0 || pwdLength > 16) {
                                            channelCheckResult = false;
                                        } else {
                                            xlsChanInfo.setPassword(strCell);
                                        }
                                        break;
                                    case 7:
                                        try {
                                            int_data = Integer.parseInt(strCell);
                                            // The stream type must be 0 or 1; it is stored through
                                            // setStatus.
                                            if (int_data == 0 || int_data == 1) {
                                                xlsChanInfo.setStatus(int_data);
                                            } else {
                                                channelCheckResult = false;
                                            }
                                            break;
                                        } catch (Exception ex) {
                                            CallerLog.logInfoCaller("getStreamMode err --> " + ex.getMessage());
                                            channelCheckResult = false;
                                            break;
                                        }
                                    case 8:
                                        // Only the exact upper-case values written by export pass
                                        // this check.
                                        if (!strCell.equals("IPC") && !strCell.equals("DVR") && !strCell.equals("DECODER")) {
                                            channelCheckResult = false;
                                            break;
                                        }
                                        xlsChanInfo.setDeviceType(strCell);
                                        break;
                                    case 9:
                                        // ONVIF becomes login mode 1 and DEFAULT becomes 0, the
                                        // reverse of the export mapping.
                                        if (strCell.equals("ONVIF") || strCell.equals("DEFAULT")) {
                                            switch (strCell) {
                                                case "ONVIF":
                                                    xlsChanInfo.setLoginMode(1);
                                                    break;
                                                case "DEFAULT":
                                                    xlsChanInfo.setLoginMode(0);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            channelCheckResult = false;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else if (i == 3) {
                                // A blank name cell is allowed
                                if (col == 1) {
                                    xlsChanInfo.setName("");
                                } else {
                                    CallerLog.logInfoCaller("cellType error");
                                    channelCheckResult = false;
                                }
                            } else {
                                CallerLog.logInfoCaller("cellType error");
                                channelCheckResult = false;
                            }
                        } else if (col == 1) {
                            xlsChanInfo.setName("");
                        } else {
                            channelCheckResult = false;
                        }
                        col++;
                    }
                    col = 0;
                    // Rejects a row whose address, port and channel number all match an already
                    // accepted row, so the first occurrence in sheet order wins.
                    while (col < xlsInputChanInfoList.size() && channelCheckResult) {
                        if (xlsInputChanInfoList.get(col).getAddress().equals(xlsChanInfo.getAddress()) && xlsInputChanInfoList.get(col).getPort() == xlsChanInfo.getPort() && xlsInputChanInfoList.get(col).getChanNo() == xlsChanInfo.getChanNo()) {
                            channelCheckResult = false;
                        }
                        col++;
                    }
                    // Rejects a repeated channel ID (sort key) and keeps the earlier row.
                    for (col = 0; col < xlsInputChanInfoList.size() && channelCheckResult; col++) {
                        if (xlsInputChanInfoList.get(col).getSortKey() == xlsChanInfo.getSortKey()) {
                            channelCheckResult = false;
                        }
                    }
                    // A DVR row may not use ONVIF login, so such rows are dropped.
                    if (xlsChanInfo.getLoginMode() == 1 && xlsChanInfo.getDeviceType().equals("DVR")) {
                        channelCheckResult = false;
                    }
                    if (channelCheckResult) {
                        xlsInputChanInfoList.add(xlsChanInfo);
                    }
                } else {
                    CallerLog.logInfoCaller("null............" + line);
                }
                line++;
            }
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If every row was read but none accepted, the result is 3, the same code as a sheet
            // that is too short.
            if (xlsInputChanInfoList.size() == 0) {
                return 3;
            }
            return 0;
        } catch (IOException e) {
            try {
                fis.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            return 2;
        } catch (RuntimeException e) {
            try {
                fis.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            throw e;
        }
    }

    /**
     * Writes inputChannelList to dir/input_channel_list.xls, replacing any existing file. Returns
     * false if the file cannot be opened or the write fails. The workbook is built even when
     * opening failed, but nothing is written in that case.
     */
    private boolean writeChannelXlsFile(String dir, ArrayList<InputChannel> inputChannelList) {
        Boolean ret = Boolean.valueOf(true);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(dir + "/input_channel_list.xls");
        } catch (Exception e) {
            e.printStackTrace();
            ret = Boolean.valueOf(false);
        }
        HSSFWorkbook wb = new HSSFWorkbook();
        writeChannelSheet(wb.createSheet("sheet0"), wb, inputChannelList);
        if (os != null) {
            try {
                os.flush();
                wb.write(os);
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    os.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return Boolean.valueOf(false);
            }
        }
        return ret;
    }

    /**
     * Two devices match when address and port are equal; user name, type and channels are not
     * compared. importChannelsFromFile uses this to avoid adding the same device twice.
     */
    private boolean containsDevice(Device device, ArrayList<Device> devList) {
        for (Device d : devList) {
            if (d.getAddress().equals(device.getAddress()) && d.getPort() == device.getPort()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Storage is updated first: channel IDs, each user's input-channel map, then channel records.
     * The in-memory channels, groups and device items are then reloaded from it. Device items are
     * sorted so their order does not depend on load order.
     */
    private void renumberChannels(int newId, int oldId) {
        // Group entries, each user's channel map and the channel record are all updated in storage
        // before anything is reloaded, because the reloads below read from storage.
        AppState.getInstance().getStorage().updateGroupChanId(newId, oldId);
        for (UserRecord dev : AppState.getInstance().getUsers()) {
            // chanId here holds the user's ID; it becomes the map's user ID and the first argument
            // of updateUserInputChan.
            int chanId = dev.getId();
            UserInputChanMap slots = new UserInputChanMap();
            slots.setUserId(chanId);
            slots.setChanId(oldId);
            AppState.getInstance().getStorage().updateUserInputChan(chanId, newId, slots);
        }
        AppState.getInstance().getStorage().updateChannelId(newId, oldId);
        // Each in-memory list is cleared and then refilled from storage so it reflects the changed
        // IDs.
        AppState.getInstance().getChannels().clear();
        AppState.getInstance().getStorage().loadInputChannels(AppState.getInstance().getChannels(), 1);
        for (InputChannel chan : AppState.getInstance().getChannels()) {
            // Loaded channels carry only a device ID, so each one is linked to its Device object
            // through AppState.
            chan.setDevice(AppState.getInstance().findDeviceById(chan.getDeviceId()));
        }
        AppState.getInstance().getGroups().clear();
        AppState.getInstance().getStorage().loadGroupsWithChannels(AppState.getInstance().getUserId(), AppState.getInstance().getGroups());
        AppState.getInstance().getDevices().clear();
        AppState.getInstance().getStorage().loadDevices(AppState.getInstance().getDevices(), 1);
        Collections.sort(AppState.getInstance().getDevices());
    }

    /**
     * Returns 0 on success or an error code. When the name changes and the device's loginMode is
     * 0, the new name is first sent to the device through setChanName, and a nonzero result
     * returns before anything local changes; for other login modes only the local name changes.
     * The channel is then saved, and if newId differs from its current ID the IDs are rewritten
     * through renumberChannels. Any exception becomes a code through ErrorHelper.getErrCode.
     */
    private int applyChannelEdit(InputChannel channel, String newName, int newId, int streamMode, int protocol) {
        try {
            if (!channel.getName().equals(newName)) {
                JNIDevObj devObj = channel.getDevice().toNativeDevice();
                if (devObj.loginMode == 0) {
                    int ret = AppState.getInstance().getBusiness().setChanName(devObj, channel.getChanNo(), newName);
                    if (ret != 0) {
                        CallerLog.logInfoCaller("modifying input channel's name failed! ret --> " + ret);
                        return ret;
                    }
                }
                channel.setName(newName);
            }
            channel.setProtocol(streamMode);
            channel.setStreamType(protocol);
            AppState.getInstance().getStorage().updateChannel(channel.getDeviceId(), channel);
            if (newId != channel.getChanId()) {
                renumberChannels(channel.getChanId(), newId);
            }
            return 0;
        } catch (Exception e) {
            return ErrorHelper.getErrCode(e);
        }
    }

    @Override
    public void modifyChannel(final InputChannel channel, final String newName, final int newId, final int streamMode, final int protocol, final ItemListener<Boolean> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = 0;

            @Override
            public void runInBackground() {
                this.result = ChannelExcelHandler.this.applyChannelEdit(channel, newName, newId, streamMode, protocol);
            }

            @Override
            public void onFinished() {
                if (this.result == 0) {
                    listener.onResult(Boolean.valueOf(true));
                } else {
                    listener.onFailure(this.result);
                }
            }
        });
    }

    @Override
    public void importChannels(final String absolutePath, final ItemListener<Boolean> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = 0;

            @Override
            public void runInBackground() {
                ArrayList<DeviceInfo> xlsInputChanInfoList = new ArrayList();
                this.result = ChannelExcelHandler.this.readChannelSheet(absolutePath, xlsInputChanInfoList);
                CallerLog.logInfoLocated("importChannelXls result --> " + this.result);
                if (this.result == 0) {
                    // Storage and in-memory lists are wiped only after the sheet parsed with
                    // result 0. A bad file leaves the current configuration untouched. The
                    // groups are emptied because their channels no longer exist.
                    AppState.getInstance().getStorage().clearNonLocalDevices();
                    AppState.getInstance().getChannels().clear();
                    AppState.getInstance().getOutputChannels().clear();
                    AppState.getInstance().getDevices().clear();
                    AppState.getInstance().getStorage().loadDevices(AppState.getInstance().getDevices(), AppState.getInstance().getUserId());
                    for (ChannelGroup channelGroup : AppState.getInstance().getGroups()) {
                        channelGroup.getChannels().clear();
                        channelGroup.setCount(0);
                    }
                    AppState.getInstance().getStorage().getDatabase().beginTransaction();
                    int i = 0;
                    while (i < xlsInputChanInfoList.size()) {
                        // Rows still at device ID -1 start a new device. Rows already claimed by
                        // an earlier device were set to 1 below and are skipped here. Example,
                        // with all rows starting at -1: row A (address X, port 8000, channel 1),
                        // row B (address Y, port 8000, channel 1) and row C (address X, port 8000,
                        // channel 2) give one device holding channels 1 and 2 from A and C, and a
                        // second device from B.
                        if (xlsInputChanInfoList.get(i).getDeviceId() == -1) {
                            ArrayList<InputChannel> channels = new ArrayList();
                            Device device = new Device();
                            device.fillFrom(xlsInputChanInfoList.get(i));
                            InputChannel chan = new InputChannel();
                            chan.fillFrom(xlsInputChanInfoList.get(i), device);
                            channels.add(chan);
                            // Later rows with the same address and port are channels of the same device
                            int b = i + 1;
                            while (b < xlsInputChanInfoList.size()) {
                                if (xlsInputChanInfoList.get(i).getAddress().equals(xlsInputChanInfoList.get(b).getAddress()) && xlsInputChanInfoList.get(i).getPort() == xlsInputChanInfoList.get(b).getPort()) {
                                    InputChannel inputChannel = new InputChannel();
                                    xlsInputChanInfoList.get(b).setDeviceId(1);
                                    inputChannel.fillFrom(xlsInputChanInfoList.get(b), device);
                                    channels.add(inputChannel);
                                }
                                b++;
                            }
                            String devType = xlsInputChanInfoList.get(i).getDeviceType();
                            // Lower-case kinds are mapped too; any other string leaves the type
                            // code untouched here.
                            if ("DVR".equals(devType) || "dvr".equals(devType)) {
                                device.setTypeCode(JNIDevInfo.JNI_TYPE_DVRDVS);
                            } else if ("IPC".equals(devType) || "ipc".equals(devType)) {
                                device.setTypeCode(JNIDevInfo.JNI_TYPE_IPC);
                            } else if ("DECODER".equals(devType) || "decoder".equals(devType)) {
                                device.setTypeCode(JNIDevInfo.JNI_TYPE_DECODER);
                            }
                            // The channel count comes from the grouped list, so a device with
                            // three matching rows reports three input channels.
                            device.setInputChanCount(channels.size());
                            device.setInputChannels(channels);
                            ChannelExcelHandler.this.channelService.isDeviceSelectable(device);
                        }
                        i++;
                    }
                    // Once every device is handled, the channel list is rebuilt from storage with
                    // argument 1 and each channel is linked again to its device.
                    AppState.getInstance().getChannels().clear();
                    AppState.getInstance().getStorage().loadInputChannels(AppState.getInstance().getChannels(), 1);
                    for (InputChannel channel : AppState.getInstance().getChannels()) {
                        channel.setDevice(AppState.getInstance().findDeviceById(channel.getDeviceId()));
                    }
                    for (Device d : AppState.getInstance().getDevices()) {
                        // The connected flag is set once any DVR that is not a CVR is present.
                        if (d.getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS && d.getSdkType() != JNIDevInfo.JNI_CVR_SDK_TYPE) {
                            AppState.getInstance().setConnected(true);
                            break;
                        }
                    }
                    // Commits the transaction; endTransaction without setTransactionSuccessful
                    // would roll the changes back.
                    AppState.getInstance().getStorage().getDatabase().setTransactionSuccessful();
                    AppState.getInstance().getStorage().getDatabase().endTransaction();
                    if (this.result == 0) {
                        // Writes a business-log entry under the current user's name; nothing is
                        // logged if that user is not found.
                        UserRecord dev = AppState.getInstance().findUserById(AppState.getInstance().getUserId());
                        if (dev != null) {
                            AppState.getInstance().getBusiness().writeLog(3, 94, dev.getName(), OperationDescriber.describeOperation(1, ""));
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                if (this.result == 0) {
                    listener.onResult(Boolean.valueOf(true));
                } else {
                    listener.onFailure(this.result);
                }
            }
        });
    }

    @Override
    public void exportChannels(final String dirPath, final ItemListener<Boolean> listener) {
        AsyncRunner.execute(new TaskCallback() {
            Boolean ret = Boolean.valueOf(true);

            @Override
            public void runInBackground() {
                this.ret = Boolean.valueOf(ChannelExcelHandler.this.writeChannelXlsFile(dirPath, AppState.getInstance().getChannels()));
                if (this.ret.booleanValue()) {
                    UserRecord dev = AppState.getInstance().findUserById(AppState.getInstance().getUserId());
                    if (dev != null) {
                        AppState.getInstance().getBusiness().writeLog(3, 93, dev.getName(), OperationDescriber.describeOperation(1, ""));
                    }
                }
            }

            @Override
            public void onFinished() {
                if (this.ret.booleanValue()) {
                    listener.onResult(Boolean.valueOf(true));
                } else {
                    listener.onFailure(-1);
                }
            }
        });
    }

    /**
     * Synchronous export from storage. Channels are loaded with argument 1 and each is linked to
     * its stored device. If any channel's device is missing, it returns -1 and writes no file;
     * otherwise it returns 0 or -1 depending on the write.
     */
    public int exportChannelsToFile(String dirPath) {
        ArrayList<InputChannel> inputChannelList = new ArrayList();
        AppState.getInstance().getStorage().loadInputChannels(inputChannelList, 1);
        for (InputChannel inputChannel : inputChannelList) {
            Device device = AppState.getInstance().getStorage().getDevice(inputChannel.getDeviceId());
            if (device == null) {
                CallerLog.logInfoCaller("**** dev == null!");
                return -1;
            }
            inputChannel.setDevice(device);
        }
        if (writeChannelXlsFile(dirPath, inputChannelList)) {
            return 0;
        }
        return -1;
    }

    /**
     * Synchronous import that returns 0 or -1; the reader's codes 2 and 3 both become -1. Unlike
     * importChannels, it keeps devList of devices already present or accepted, skips a device
     * whose address and port are already in that list, keeps only devices that isDeviceAvailable
     * accepts, stops at 8000 devices and reloads the in-memory channels only for user 1. Elapsed
     * times since the start are logged.
     */
    public int importChannelsFromFile(String absolutePath) {
        ArrayList<Device> devList = new ArrayList();
        devList.clear();
        long _2s = System.currentTimeMillis();
        ArrayList<DeviceInfo> xlsInputChanInfoList = new ArrayList();
        int result = readChannelSheet(absolutePath, xlsInputChanInfoList);
        CallerLog.logInfo("importChannelXls checkExcelFile result --> " + result);
        if (result != 0) {
            return -1;
        }
        AppState.getInstance().getStorage().clearNonLocalDevices();
        AppState.getInstance().getChannels().clear();
        AppState.getInstance().getOutputChannels().clear();
        AppState.getInstance().getDevices().clear();
        // devList starts with the devices still in storage after clearNonLocalDevices, so imported
        // devices that match them by address and port are skipped.
        AppState.getInstance().getStorage().loadDevices(devList, 1);
        AppState.getInstance().getStorage().loadDevices(AppState.getInstance().getDevices(), AppState.getInstance().getUserId());
        for (ChannelGroup channelGroup : AppState.getInstance().getGroups()) {
            channelGroup.getChannels().clear();
            channelGroup.setCount(0);
        }
        AppState.getInstance().getStorage().getDatabase().beginTransaction();
        CallerLog.logInfo("************* add xml channel del dev spend time = " + (System.currentTimeMillis() - _2s));
        int xlsInputChanInfoListCount = xlsInputChanInfoList.size();
        CallerLog.logInfo("************* xlsInputChanInfoList.size() =  " + xlsInputChanInfoListCount);
        int i = 0;
        while (i < xlsInputChanInfoListCount) {
            DeviceInfo chanInfo = xlsInputChanInfoList.get(i);
            if (chanInfo.getDeviceId() == -1) {
                ArrayList<InputChannel> channels = new ArrayList();
                Device device = new Device();
                device.fillFrom(chanInfo);
                InputChannel inputChannel = new InputChannel();
                inputChannel.fillFrom(chanInfo, device);
                channels.add(inputChannel);
                // Later rows with the same address and port are channels of the same device
                int forMaxIndex = xlsInputChanInfoListCount;
                int b = i + 1;
                while (b < forMaxIndex) {
                    DeviceInfo another = xlsInputChanInfoList.get(b);
                    if (chanInfo.getAddress().equals(another.getAddress())) {
                        if (chanInfo.getPort() == another.getPort()) {
                            InputChannel siblingChannel = new InputChannel();
                            another.setDeviceId(1);
                            siblingChannel.fillFrom(another, device);
                            channels.add(siblingChannel);
                        }
                    }
                    b++;
                }
                String deviceTypeStr = chanInfo.getDeviceType();
                if ("DVR".equals(deviceTypeStr)) {
                    device.setTypeCode(JNIDevInfo.JNI_TYPE_DVRDVS);
                } else if ("dvr".equals(deviceTypeStr)) {
                    device.setTypeCode(JNIDevInfo.JNI_TYPE_DVRDVS);
                } else if ("IPC".equals(deviceTypeStr)) {
                    device.setTypeCode(JNIDevInfo.JNI_TYPE_IPC);
                } else if ("ipc".equals(deviceTypeStr)) {
                    device.setTypeCode(JNIDevInfo.JNI_TYPE_IPC);
                } else if ("DECODER".equals(deviceTypeStr)) {
                    device.setTypeCode(JNIDevInfo.JNI_TYPE_DECODER);
                } else if ("decoder".equals(deviceTypeStr)) {
                    device.setTypeCode(JNIDevInfo.JNI_TYPE_DECODER);
                }
                device.setInputChanCount(channels.size());
                device.setInputChannels(channels);
                // Once devList holds 8000 devices the loop ends and the remaining rows are not
                // imported. The count includes the devices loaded from storage.
                if (devList.size() >= 8000) {
                    CallerLog.logInfo("The device number overflow!");
                    break;
                } else if (!containsDevice(device, devList) && this.channelService.isDeviceAvailable(device)) {
                    devList.add(device);
                }
            }
            i++;
        }
        // The in-memory channel list and the connected flag are refreshed only for user 1.
        if (AppState.getInstance().getUserId() == 1) {
            AppState.getInstance().getChannels().clear();
            AppState.getInstance().getStorage().loadInputChannels(AppState.getInstance().getChannels(), 1);
            for (InputChannel channel : AppState.getInstance().getChannels()) {
                channel.setDevice(AppState.getInstance().findDeviceById(channel.getDeviceId()));
            }
            // Here the connected check scans devList, the stored plus newly accepted devices,
            // rather than AppState's device list.
            for (Device d : devList) {
                if (d.getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS && d.getSdkType() != JNIDevInfo.JNI_CVR_SDK_TYPE) {
                    AppState.getInstance().setConnected(true);
                    break;
                }
            }
        }
        AppState.getInstance().getStorage().getDatabase().setTransactionSuccessful();
        AppState.getInstance().getStorage().getDatabase().endTransaction();
        if (result == 0) {
            // The log entry uses the name of the user found through getWebUserId.
            UserRecord dev = AppState.getInstance().findUserById(AppState.getInstance().getWebUserId());
            if (dev != null) {
                AppState.getInstance().getBusiness().writeLog(3, 94, dev.getName(), OperationDescriber.describeOperation(1, ""));
            }
        }
        CallerLog.logInfo("************* add xml channel  spend time = " + (System.currentTimeMillis() - _2s));
        return 0;
    }

    /**
     * Does the same work as modifyChannel on the calling thread and returns 0 or the error code
     * directly.
     */
    public int editChannel(InputChannel channel, String newName, int newId, int streamMode, int protocol) {
        return applyChannelEdit(channel, newName, newId, streamMode, protocol);
    }
}
