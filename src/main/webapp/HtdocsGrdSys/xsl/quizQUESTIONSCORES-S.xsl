<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:template match="/">
<html><body><h2>Question scores of quiz <xsl:value-of select="/course/quiz/quizname"/></h2>
<table border="1"><tr><th>#</th><th>Title</th><th>Score</th><th>Points</th></tr>
<xsl:for-each select="/course/quiz/question">
<tr><td><xsl:value-of select="qid"/></td><td><xsl:value-of select="qtitle"/></td>
<td><xsl:value-of select="std-score"/></td><td><xsl:value-of select="points"/></td></tr>
</xsl:for-each></table>
<p>Score: <b id="total"><xsl:value-of select="/course/quiz/std-total"/></b> of <xsl:value-of select="/course/quiz/points"/></p>
</body></html>
</xsl:template>
</xsl:stylesheet>
