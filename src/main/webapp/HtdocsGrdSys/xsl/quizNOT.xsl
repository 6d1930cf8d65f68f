<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:template match="/">
<html><body><h2>Quiz <xsl:value-of select="/course/quiz/quizname"/></h2>
<p>Your answers have been stored. The results are not published yet.</p>
</body></html>
</xsl:template>
</xsl:stylesheet>
