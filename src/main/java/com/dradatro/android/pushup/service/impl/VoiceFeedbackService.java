package com.dradatro.android.pushup.service.impl;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.data.VoiceCommand;
import com.dradatro.android.common.util.BooleanHolder;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.StorageUtils;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.common.voicefeedback.EnglishTTSEngine;
import com.dradatro.android.common.voicefeedback.FrenchTTSEngine;
import com.dradatro.android.common.voicefeedback.GermanTTSEngine;
import com.dradatro.android.common.voicefeedback.ItalianTTSEngine;
import com.dradatro.android.common.voicefeedback.SpainTTSEngine;
import com.dradatro.android.common.voicefeedback.TTSEngine;
import com.dradatro.android.common.voicefeedback.VoiceFeedbackManager;
import com.dradatro.android.gamification.events.AwardEvent;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.events.EventMethod;
import com.dradatro.android.pushup.events.voiceFeedback.BeatRecordSpeakEvent;
import com.dradatro.android.pushup.events.voiceFeedback.CongratulationsRecordSpeakEvent;
import com.dradatro.android.pushup.events.voiceFeedback.CrackSpeakEvent;
import com.dradatro.android.pushup.events.voiceFeedback.GetReadyEvent;
import com.dradatro.android.pushup.events.voiceFeedback.MotivationEvent;
import com.dradatro.android.pushup.events.voiceFeedback.PushButtonEvent;
import com.dradatro.android.pushup.events.voiceFeedback.PushMotivationEvent;
import com.dradatro.android.pushup.events.voiceFeedback.PushSpeakEvent;
import com.dradatro.android.pushup.events.voiceFeedback.PushUpsToGoSpeakEvent;
import com.dradatro.android.pushup.events.voiceFeedback.RestNowSpeakEvent;
import com.dradatro.android.pushup.events.voiceFeedback.TrainingCompletedEvent;
import com.dradatro.android.pushup.pro.ProAppConfig;
import com.dradatro.android.pushup.service.RTService;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;
import com.dradatro.android.pushup.viewmodel.PushUpVoiceFeedbackSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Service responsible VFB playback.
 */
public class VoiceFeedbackService extends RTService {

    private static final String TAG = VoiceFeedbackService.class.getSimpleName();

    private VoiceFeedbackManager voiceFeedbackManager;
    private TTSEngine ttsEngine;
    /**
     * Read when the service object is constructed, so the view model singleton must be usable by
     * then.
     */
    private PushUpVoiceFeedbackSettings voiceFeedbackSettings = PushUpViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings();
    private boolean beepInProgress = false;

    public VoiceFeedbackService() {
        super("VoiceFeedbackThread");
    }

    @Override
    public void onCreate() {
        // Created and started before super.onCreate(); the speak helpers use voiceFeedbackManager
        // without a null check.
        voiceFeedbackManager = new VoiceFeedbackManager(getApplicationContext());
        voiceFeedbackManager.startVoiceFeedbackThread();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The playback thread is stopped only if it is running; the reference is then cleared.
        if (voiceFeedbackManager != null && voiceFeedbackManager.isVoiceFeedbackThreadRunning()) {
            voiceFeedbackManager.stopVoiceFeedbackThread();
        }
        voiceFeedbackManager = null;
    }

    @Override
    protected void registerEvents() {
        // Each type/name pair here must also appear in unregisterEvents so that every registration
        // is removed.
        registerEvent(PushButtonEvent.class, EventMethod.BUTTON_PUSHED.getName(), true);
        registerEvent(PushSpeakEvent.class, EventMethod.PUSH_SPEAK.getName(), true);
        registerEvent(CongratulationsRecordSpeakEvent.class, EventMethod.SPEAK_CONGRATULATIONS_RECORD.getName(), true);
        registerEvent(RestNowSpeakEvent.class, EventMethod.SPEAK_REST_NOW.getName(), true);
        registerEvent(PushUpsToGoSpeakEvent.class, EventMethod.SPEAK_PUSH_UPS_TO_GO.getName(), true);
        registerEvent(BeatRecordSpeakEvent.class, EventMethod.SPEAK_BEAT_RECORD.getName(), true);
        registerEvent(CrackSpeakEvent.class, EventMethod.SPEAK_CRACK.getName(), true);
        registerEvent(MotivationEvent.class, EventMethod.SPEAK_MOTIVATION.getName(), true);
        registerEvent(AwardEvent.class, EventMethod.AWARD.getName(), true);
        registerEvent(TrainingCompletedEvent.class, EventMethod.TRAINING_COMPLETED.getName(), true);
        registerEvent(PushMotivationEvent.class, EventMethod.SPEAK_PUSH_MOTIVATION.getName(), true);
        registerEvent(GetReadyEvent.class, EventMethod.SPEAK_GET_READY.getName(), true);
    }

    @Override
    protected void unregisterEvents() {
        unregisterEvent(PushButtonEvent.class, EventMethod.BUTTON_PUSHED.getName(), true);
        unregisterEvent(PushSpeakEvent.class, EventMethod.PUSH_SPEAK.getName(), true);
        unregisterEvent(CongratulationsRecordSpeakEvent.class, EventMethod.SPEAK_CONGRATULATIONS_RECORD.getName(), true);
        unregisterEvent(RestNowSpeakEvent.class, EventMethod.SPEAK_REST_NOW.getName(), true);
        unregisterEvent(PushUpsToGoSpeakEvent.class, EventMethod.SPEAK_PUSH_UPS_TO_GO.getName(), true);
        unregisterEvent(BeatRecordSpeakEvent.class, EventMethod.SPEAK_BEAT_RECORD.getName(), true);
        unregisterEvent(CrackSpeakEvent.class, EventMethod.SPEAK_CRACK.getName(), true);
        unregisterEvent(MotivationEvent.class, EventMethod.SPEAK_MOTIVATION.getName(), true);
        unregisterEvent(AwardEvent.class, EventMethod.AWARD.getName(), true);
        unregisterEvent(TrainingCompletedEvent.class, EventMethod.TRAINING_COMPLETED.getName(), true);
        unregisterEvent(PushMotivationEvent.class, EventMethod.SPEAK_PUSH_MOTIVATION.getName(), true);
        unregisterEvent(GetReadyEvent.class, EventMethod.SPEAK_GET_READY.getName(), true);
    }

    /**
     * Called when a number should be spoken
     *
     * @param event    event instance
     */
    public void onPushSpeak(final PushSpeakEvent event) {
        if (event != null) {
            // Numbers from this event are spoken with the object gender.
            speakNumber(event.getValue(), TTSEngine.Gender.object);
        }
    }

    /**
     * Called when the user should get ready
     *
     * @param event    event instance
     */
    public void onSpeakGetReady(final GetReadyEvent event) {
        if (event != null) {
            speak("getReady");
        }
    }

    /**
     * Helper to call TTS engine to create a proper command to speak a number (based on given gender) and add it to
     * a playback queue
     *
     * @param number    number to speak
     * @param gender    gender for which the number will be spoken
     */
    public void speakNumber(int number, TTSEngine.Gender gender) {
        if (ProAppConfig.getInstance().isVoiceFeedbackAllowed()) {
            getLanguage();
            // Text index 0 with SECONDS usage. An unsupported language yields null, which
            // createCommands turns into an empty list.
            List<String> commands = createNumberCommands(number, gender, 0, TTSEngine.VoiceUsage.SECONDS);
            List<VoiceCommand> commandList = new ArrayList<VoiceCommand>();
            commandList.addAll(createCommands(commands));
            voiceFeedbackManager.addCommands(commandList, false);
        }
    }

    /**
     * Speak given string
     *
     * @param stringToSpeak    name of a string (command) to be spoken
     */
    public void speak(final String stringToSpeak) {
        if (ProAppConfig.getInstance().isVoiceFeedbackAllowed()) {
            getLanguage();
            final VoiceCommand command = createVoiceCommand(stringToSpeak, false);
            voiceFeedbackManager.addCommand(command, false);
        }
    }

    /**
     * Called when a user pushed a button during training
     *
     * @param event    event instance
     */
    public void onButtonPushed(final PushButtonEvent event) {
        if (event != null) {

            // A beep is queued only when nothing is playing or the current playback is a beep, so
            // presses never interrupt spoken phrases. The completion listener clears the flag.
            if (!voiceFeedbackManager.isInProgress() || beepInProgress) {
                if (ProAppConfig.getInstance().isVoiceFeedbackAllowed()) {
                    getLanguage();
                    beepInProgress = true;
                    VoiceCommand beepCommand = createVoiceCommand("beep", false);
                    beepCommand.setOnCompletedListener(new VoiceCommand.OnCompletedListener() {

                        @Override
                        public void onCompleted(VoiceCommand completedCommand) {
                            beepInProgress = false;
                        }
                    });
                    voiceFeedbackManager.addCommand(beepCommand, false);
                }
            }
        }
    }

    /**
     * Called when it's time to speak a congratulations for a personal record
     *
     * @param event    event instance
     */
    public void onSpeakCongratulationsRecord(final CongratulationsRecordSpeakEvent event) {
        // The event is not read, so any event, including null, speaks "record".
        speak("record");
    }

    /**
     * Called when rest should now start during training
     *
     * @param event    event instance
     */
    public void onSpeakRestNow(final RestNowSpeakEvent event) {
        // The event is not read, so any event, including null, speaks "rest".
        speak("rest");
    }

    /**
     * Called when VFB should remind a user how much is still to go to complete a current push stage
     *
     * @param event    event instance
     */
    public void onSpeakPushUpsToGo(final PushUpsToGoSpeakEvent event) {
        if (event != null) {
            speakWithFraming(event.getValue(), false);
        }
    }

    /**
     * The order is: optional leading framing, the number in female gender, the training-type
     * command, then optional trailing framing. For example, English with 5 to go speaks number,
     * type, "toGo1"; German with a record speaks "toGo0", number, type, "toBeatRecord".
     */
    private void speakWithFraming(int value, boolean beatRecord) {
        String[] framing = getFramingCommands(beatRecord);

        if (framing[0] != null) {
            speak(framing[0]);
        }

        speakNumber(value, TTSEngine.Gender.female);
        speak(((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getVfbTrainingTypeCommand());

        if (framing[1] != null) {
            speak(framing[1]);
        }
    }


    /**
     * Called when it's time to speak that a current result will beat the previous one (personal record)
     *
     * @param event    event instance
     */
    public void onSpeakBeatRecord(final BeatRecordSpeakEvent event) {
        if (event != null) {
            speakWithFraming(event.getValue(), true);
        }
    }

    /**
     * Index 0 is spoken before the number and index 1 after it; null means nothing. For a language
     * not listed here, both stay null, so only the number and type command are spoken.
     */
    private String[] getFramingCommands(boolean beatRecord) {
        String[] framingCommands = new String[2];

        final String language = getLanguage();
        if (language.equals("en")) {
            framingCommands[0] = null;
            framingCommands[1] = beatRecord ? "toBeatRecord" : "toGo1";
        } else if (language.equals("de")) {
            framingCommands[0] = "toGo0";
            framingCommands[1] = beatRecord ? "toBeatRecord" : null;
        } else if (language.equals("fr")) {
            framingCommands[0] = "toGo0";
            framingCommands[1] = beatRecord ? "toBeatRecord" : null;
        } else if (language.equals("it")) {
            framingCommands[0] = "toGo0";
            framingCommands[1] = beatRecord ? "toBeatRecord" : null;
        } else if (language.equals("es")) {
            framingCommands[0] = "toGo0";
            framingCommands[1] = beatRecord ? "toBeatRecord" : null;
        }

        return framingCommands;
    }

    /**
     * Called when it's time to speak to motivate an user when a crack is about to happen
     *
     * @param event    event instance
     */
    public void onSpeakCrack(final CrackSpeakEvent event) {
        if (event != null) {
            // Only crack numbers 1 to 5 produce speech; any other value is ignored.
            switch (event.getCrackNr()) {
                case 1:
                    speak("firstCrack");
                    break;
                case 2:
                    speak("secondCrack");
                    break;
                case 3:
                    speak("thirdCrack");
                    break;
                case 4:
                    speak("fourthCrack");
                    break;
                case 5:
                    speak("finalBurst");
                    break;
            }
        }
    }

    /**
     * Helper for creating commands to be spoken by a TTS engine
     *
     * @param number    number to speak
     * @param gender    gender in which the number will be spoken
     * @param currentTextIndex    engine-specific text index
     * @param voiceUsage    command usage
     *
     * @return list with speakable building blocks from which the number is composed
     */
    private List<String> createNumberCommands(double number, TTSEngine.Gender gender, int currentTextIndex, TTSEngine.VoiceUsage voiceUsage) {
        List<String> commands = null;

        // ttsEngine is replaced on every call. Spanish is matched by its literal "es" code. For
        // any other language the method returns null.
        if (getLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
            ttsEngine = new GermanTTSEngine();
            commands = ttsEngine.createNumberCommand(number, gender, currentTextIndex, voiceUsage, new BooleanHolder(false));
            // check for english speaker as well
        } else if (getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
            ttsEngine = new EnglishTTSEngine();
            commands = ttsEngine.createNumberCommand(number, gender, currentTextIndex, voiceUsage, new BooleanHolder(false));
        } else if (getLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
            ttsEngine = new FrenchTTSEngine();
            commands = ttsEngine.createNumberCommand(number, gender, currentTextIndex, voiceUsage, new BooleanHolder(false));
        } else if (getLanguage().equalsIgnoreCase(Locale.ITALIAN.getLanguage())) {
            ttsEngine = new ItalianTTSEngine();
            commands = ttsEngine.createNumberCommand(number, gender, currentTextIndex, voiceUsage, new BooleanHolder(false));
        } else if (getLanguage().equalsIgnoreCase("es")) {
            ttsEngine = new SpainTTSEngine();
            commands = ttsEngine.createNumberCommand(number, gender, currentTextIndex, voiceUsage, new BooleanHolder(false));
        }

        return commands;
    }

    /**
     * Helper for creating a list of commands' names to speak out
     *
     * @param commandNames    single command name or other identifier
     *
     * @return list of commands to be handed over to the playback
     */
    private List<VoiceCommand> createCommands(List<String> commandNames) {
        // Null input gives an empty list. Names that yield no command, such as empty strings, are
        // dropped.
        List<VoiceCommand> returnCommands = new Vector<VoiceCommand>();

        if (commandNames != null) {
            for (String command : commandNames) {
                VoiceCommand voiceCommand = createVoiceCommand(command, false);
                if (voiceCommand != null) {
                    returnCommands.add(voiceCommand);
                }
            }
        }

        return returnCommands;
    }

    /**
     * Generates {@link VoiceCommand} basing on a given string
     *
     * @param voiceCommand            command name
     * @param isFullCommandFilename    does <b>name</b> contain full command name
     *
     * @return {@link VoiceCommand} object
     */
    private VoiceCommand createVoiceCommand(String voiceCommand, boolean isFullCommandFilename) {
        VoiceCommand resultCommand = null;

        // A null or empty name returns null.
        if (voiceCommand != null && !voiceCommand.equals("")) {
            // A full file name is accepted only if the file exists and is not a directory;
            // otherwise the result is null.
            if (isFullCommandFilename) {
                File file = new File(voiceCommand);
                if (file.exists() && !file.isDirectory()) {
                    AppLog.debug(TAG, "createVoiceCommandFromString, isFullCommand: name: " + file.getName() + " path: " + file.getParent());
                    resultCommand = (new VoiceCommand(file.getName(), file.getParent()));
                }
            } else {
                String language = getLanguage();
                boolean builtInLanguageSelected = isBuiltInLanguage();
                boolean currentCommandIsLanguageIndependent = false;

                // "cheering" variants are collapsed only for the language-independence lookup; the
                // file name below still uses the full original name.
                String name = voiceCommand.contains("cheering") ? "cheering" : voiceCommand;

                if (CommonUtils.contains(VoiceFeedbackLanguageInfo.LANGUAGE_INDEPENDENT_COMMANDS, name)) {
                    currentCommandIsLanguageIndependent = true;
                }

                String fileName;
                // Language-dependent commands in a downloadable language resolve under the app
                // files path. Everything else uses the relative "audio" folder.
                if (!builtInLanguageSelected && !currentCommandIsLanguageIndependent) {
                    //downloadable language -> always "external" path
                    fileName = StorageUtils.getFilesPath(getApplicationContext()) + File.separator + "audio";
                } else {
                    fileName = "audio";
                }
                if (fileName != null) {
                    // For example, "rest" in built-in "de" gives rest.mp3 in audio/de1.
                    // Language-independent commands stay directly in audio.
                    if (!currentCommandIsLanguageIndependent) {
                        fileName += File.separator + language + "1";
                    }
                } else {
                    return null;
                }
                if (fileName != null) {
                    resultCommand = (new VoiceCommand(voiceCommand + ".mp3", fileName));
                }
            }
        }

        return resultCommand;
    }

    /**
     * Return user's current selected language
     *
     * @return language code
     */
    private String getLanguage() {
        return voiceFeedbackSettings.selectedLanguageInfo.get().language.get();
    }

    /**
     * Checks if VFB language is app's built-in (not downloadable)
     *
     * @return true if built-in is set active
     */
    private boolean isBuiltInLanguage() {
        return voiceFeedbackSettings.selectedLanguageInfo.get().isBuiltIn.get().booleanValue();
    }

    /**
     * Called when VFB should speak a motivation "motivationX.mp3" where X is a motivation counter
     *
     * @param motivationEvent    event instance for a motivation
     */
    public void onSpeekMotivation(final MotivationEvent motivationEvent) {
        // Negative counters are skipped. For example, counter 3 plays motivation3.mp3.
        if (motivationEvent != null && motivationEvent.getMotivation() >= 0) {
            String motivation = "motivation" + motivationEvent.getMotivation();
            AppLog.info(TAG, "onSpeekMotivation: " + motivation);
            speak(motivation);
        }
    }

    /**
     * Called when VFB should speak an award string "the award!" in a selected language
     *
     * @param awardEvent    event instance for an award string
     */
    public void onAward(final AwardEvent awardEvent) {
        if (awardEvent != null) {
            AppLog.info(TAG, "onAward");
            speak("theAward");
        }
    }

    /**
     * Called when VFB should speak a "training completed!" string in a selected language
     *
     * @param trainingCompletedEvent    event instance for a completed training
     */
    public void onTrainingCompleted(final TrainingCompletedEvent trainingCompletedEvent) {
        if (trainingCompletedEvent != null) {
            AppLog.info(TAG, "onTrainingCompleted");
            speak("trainingCompleted");
        }
    }

    /**
     * Called when VFB should speak a motivation "pushX.mp3" where X is a motivation counter
     *
     * @param event    event instance
     */
    public void onSpeakPushMotivation(final PushMotivationEvent event) {
        // Negative counters are skipped. For example, counter 2 plays push2.mp3.
        if (event != null && event.getMotivation() >= 0) {
            String motivation = "push" + event.getMotivation();
            AppLog.info(TAG, "onSpeekPush: " + motivation);
            speak(motivation);
        }
    }
}
