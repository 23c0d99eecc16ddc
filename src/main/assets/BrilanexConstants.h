/* Constants of the scanner's marker analyzer (libBrilanexAnalyzer) as the SDK uses them. */
#define MARKER_RESULT_VALUES 33   /* four colour challenge points of 8 values, then the minimum variance */
#define MARKER_CELLS 9            /* a 3x3 marker */
#define DETECT_PARAMS 12          /* dark, bright, min range and max range for red, green and blue */
#define CORE_LOG_LINES 32
#define CORE_LOG_LINE_LENGTH 32
