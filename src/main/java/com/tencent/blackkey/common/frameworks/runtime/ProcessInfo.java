package com.tencent.blackkey.common.frameworks.runtime;

import androidx.annotation.NonNull;

/**
 * Which process of the app this is: the main process (the "brain") runs the UI, the play process
 * (the "remote") hosts playback. When both are the same process, it is both.
 */
public class ProcessInfo {
    private final String processName;
    private final boolean mainProcess;
    private final boolean playProcess;

    public ProcessInfo(@NonNull String processName, @NonNull String mainProcessName, @NonNull String playProcessName) {
        this.processName = processName;
        this.mainProcess = processName.equals(mainProcessName);
        this.playProcess = processName.equals(playProcessName);
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    public boolean isPlayProcess() {
        return playProcess;
    }

    public boolean isPlayerProcess() {
        return playProcess;
    }

    /**
     * Neither main nor play process.
     */
    public boolean isSubProcess() {
        return !mainProcess && !playProcess;
    }

    public boolean getBrain() {
        return mainProcess;
    }

    public boolean getRemote() {
        return playProcess;
    }

    @NonNull
    public String processName() {
        return processName;
    }

    @NonNull
    public String getProcessName() {
        return processName;
    }

    @NonNull
    @Override
    public String toString() {
        return "ProcessInfo(" + processName + ", main=" + mainProcess + ", play=" + playProcess + ")";
    }
}
